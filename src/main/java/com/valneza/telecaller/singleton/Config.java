package com.valneza.telecaller.singleton;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared notification ids and the last team selection (groups and their members) shown in the
 * team pickers.
 */
public class Config {

    public static int NOTIFICATION_ID = 100;
    public static int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static ArrayList<HashMap<String, String>> parentItems = new ArrayList<>();
    public static ArrayList<ArrayList<HashMap<String, String>>> childItems = new ArrayList<>();
}
