/*
 * Rebuilds the stored contacts whenever its broadcast arrives: onReceive starts a task that
 * empties the local contacts table and reloads it from the phone book.
 */
package com.valneza.telecaller.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valneza.telecaller.kotlinRoom.AsyncTaskCoroutine;
import com.valneza.telecaller.sqlitedb.DBHandler;
import com.valneza.telecaller.util.Utils;

public class ContactsSyncingService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each broadcast starts a separate task, and onReceive returns without waiting for it.
        new ContactAsyncTask(context).execute();
    }

    private static class ContactAsyncTask extends AsyncTaskCoroutine<String, String, String> {
        private final Context context;

        public ContactAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        public String doInBackground(String... objects) {
            final DBHandler dbHandler = DBHandler.getInstance(context);
            // The table is cleared only when it holds rows, so the reload below starts from an
            // empty table in either case.
            if(dbHandler.getContactCount() > 0){
                dbHandler.deleteTable("contacts");
            }
            Utils.getAllContactsFromPhoneBook(context);
            // No result is produced; the task's only effect is on the database.
            return null;
        }
    }
}
