package com.jaltano.bnsmallsdk.utils;

import android.content.Context;

import com.jaltano.bnsmallsdk.small.BnSmallManager;

/**
 * Finds the SDK's resources by name (the names are in BnR), so the SDK works whatever package
 * the game's app builds its R under.
 */
public class UIManager {

    /**
     * The text of a string resource, with the context the SDK holds. Gives the name itself when
     * there is no context yet or no such string.
     */
    public static String getText(String name) {
        Context context = BnSmallManager.getInstance().getAvailableContext();
        if (context == null) {
            SmallLog.show("UIManager", "getText without context: " + name);
            return name;
        }
        int id = getString(context, name);
        if (id == 0) {
            SmallLog.show("UIManager", "string not found: " + name);
            return name;
        }
        return context.getResources().getString(id);
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
