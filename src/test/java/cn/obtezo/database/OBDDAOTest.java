package cn.obtezo.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.obtezo.AppHost;
import cn.obtezo.model.carassist.CarAssistService;

/** J12's dictionary: a copy left by an older version of the app is replaced by res/raw/da. */
@RunWith(RobolectricTestRunner.class)
public class OBDDAOTest {
	@Test
	public void aStaleDictionaryCopyIsReplaced() {
		Application app = RuntimeEnvironment.getApplication();
		AppHost.runService(CarAssistService.class);
		AppHost.pass(1100); // the app's models are up a second after it starts
		File copy = new File(app.getApplicationInfo().dataDir, "da.wav");
		copy.getParentFile().mkdirs();
		SQLiteDatabase stale = SQLiteDatabase.openOrCreateDatabase(copy, null);
		stale.execSQL("CREATE TABLE DICT_OBD (id INTEGER PRIMARY KEY, code TEXT)");
		stale.setVersion(5);
		stale.close();

		OBDDAO dao = DAOFactory.getInstance().getOBDDao();
		assertEquals("[P0300, P0301, P0302]", dao.getObdItemLike("P030").toString());
		assertEquals("Cylinder 1 Misfire Detected", dao.getObdItemData("P0301").m_strEnglishName);
	}
}
