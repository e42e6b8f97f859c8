/*
 * On each broadcast it receives, checks whether the network is available. When online and the
 * session store holds a user id, it starts a SyncProcess with the context. Each run logs whether
 * the device was connected.
 */
package com.dordazo.calenderModule.utill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordazo.common.StdSessionManager;
import com.dordazo.common.Utility;
import com.dordazo.common.utils.CommonUtil;

import java.util.HashMap;

public class CheckInternet extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connection = CommonUtil.isInternetAvailabel(context);

        if(connection){

            StdSessionManager   session = new StdSessionManager(context);
            final HashMap<String, String> user = session.getUserDetails();
            String stdid = user.get("id");
            // Sync starts only when Utility.isNotNull accepts the stored "id". An absent key gives
            // null from the map.
            if(Utility.isNotNull(stdid)) {
                SyncProcess syncProcess = new SyncProcess(context, false);
                syncProcess.execute(context);

            }
            Log.i("NET","connected");

        }else{
            Log.i("NET","not connected");

        }


    }
}
