package cn.obtezo.myview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks resources up by name in the skin package. When the skin package is not installed the
 * names resolve in the application itself, which carries every resource the skin would.
 */
public class SkinResource {
    /**
     * Null until initSkinResource. Until then, lookups give 0, null or "".
     */
    private static Context mSkinContext = null;

    /**
     * Uses the skin package's context when it is installed, otherwise the application context.
     */
    public static void initSkinResource(Context context, String skinPackage) {
        // Keeps the application context, so the stored context does not hold on to an activity
        // passed in.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            mSkinContext = appContext.createPackageContext(skinPackage, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing skin package falls back to the app's own resources under the same names.
            mSkinContext = appContext;
        }
    }

    public static Context getSkinContext() {
        return mSkinContext;
    }

    /**
     * @return the id of the named resource in the skin, or 0 when it does not exist
     */
    public static int getSkinResourceId(String name, String defType) {
        if (mSkinContext == null) {
            return 0;
        }
        // Looked up among the skin package's names. getIdentifier gives 0 for an absent name.
        return mSkinContext.getResources().getIdentifier(name, defType, mSkinContext.getPackageName());
    }

    public static int getSkinLayoutIdByName(String name) {
        return getSkinResourceId(name, "layout");
    }

    public static int getSkinDrawableIdByName(String name) {
        return getSkinResourceId(name, "drawable");
    }

    /**
     * Inflates a new view from the named skin layout on every call, or returns null when the layout
     * does not exist.
     */
    public static View getSkinLayoutViewByName(String name) {
        int id = getSkinLayoutIdByName(name);
        if (id == 0) {
            return null;
        }
        // Inflated with the skin context, so references inside the layout resolve in the skin.
        // With no parent, the root's layout params are not applied.
        return LayoutInflater.from(mSkinContext).inflate(id, null);
    }

    /**
     * @return the named string, or "" when it does not exist
     */
    public static String getSkinStringByName(String name) {
        int id = getSkinResourceId(name, "string");
        if (id == 0) {
            return "";
        }
        return mSkinContext.getResources().getString(id);
    }

    public static Drawable getSkinDrawableByName(String name) {
        int id = getSkinDrawableIdByName(name);
        if (id == 0) {
            return null;
        }
        return mSkinContext.getResources().getDrawable(id);
    }

    /**
     * Colour state lists may be kept as colours or as drawables in the skin.
     */
    public static ColorStateList getSkinColorStateList(String name) {
        int id = getSkinResourceId(name, "color");
        if (id == 0) {
            // Falls back to a drawable of the same name, such as a selector kept under drawable/.
            id = getSkinDrawableIdByName(name);
        }
        if (id == 0) {
            return null;
        }
        return mSkinContext.getResources().getColorStateList(id);
    }
}
