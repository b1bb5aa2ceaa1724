/*
 * Exposes a static OAID lookup through a singleton, but getOAID always returns an empty string and
 * SetAfOaid does nothing with its argument.
 */
package com.valrorio;

import android.content.Context;

public class OaidData {

    public static OaidData Instance = new OaidData();

    public static OaidData getInstance(){
        if(Instance == null){
            Instance = new OaidData();
        }
        return Instance;
    }

    public static String GetOAID(Context context){
        return getInstance().getOAID(context);
    }
    public static void SetAfOaid(String oaid){

    }
    public String getOAID(Context context){
        return "";
    }
}
