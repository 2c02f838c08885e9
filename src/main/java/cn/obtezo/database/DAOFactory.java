/*
 * Hands out one lazily created factory and its single shared OBDDAO; clear only closes the DAO's
 * database, which reopens on its next query.
 */
package cn.obtezo.database;

public class DAOFactory {
	private static DAOFactory instance = null;
	private OBDDAO obdDAO = null;
	
	public synchronized static DAOFactory getInstance() {
		if (instance == null) {
			instance = new DAOFactory();
		}
		return instance;
	}
	
	public OBDDAO getOBDDao() {
		if (obdDAO == null) {
			obdDAO = new OBDDAO();
		}
		return obdDAO;
	}
	
	public void clear() {
		if (obdDAO != null) {
			obdDAO.close();
		}
	}
}
