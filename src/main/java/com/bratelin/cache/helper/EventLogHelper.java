/*
 * Uploads event logs to the server, tagged with the device id from App. submit reads the stored
 * EventLog rows asynchronously through DBManager and sends them as one EventLogsData batch. It
 * deletes the stored logs only after the upload succeeds, so a failed upload keeps them for a
 * later submit. firstSubmit builds a single first-install event in memory, sends it directly, and
 * sets the IS_FIRST_EVENT_LOG_REQUEST setting once the server accepts it.
 */
package com.bratelin.cache.helper;

import com.bratelin.base.App;
import com.bratelin.dbhelper.DBManager;
import com.bratelin.model2.EventLog;
import com.bratelin.model2.post.EventLogsData;
import com.bratelin.tools.EventLogAgent;
import com.bratelin.tools.HBDebug;
import com.bratelin.tools.LogUtil;
import com.bratelin.tools.MobClickEventManager;
import com.jalsalio.sdk.JsonParser;
import com.jalsalio.sdk.Podio;
import com.jalsalio.sdk.Request;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;

import java.util.ArrayList;
import java.util.List;

public class EventLogHelper {

    public void submit() {

        DBManager.getInstance().asyncQueryEventLog(new AsyncOperationListener() {
            @Override
            public void onAsyncOperationCompleted(AsyncOperation asyncOperation) {
                // The query result must be a non-null List of EventLog. It is copied into an
                // ArrayList before being set on the payload.
                ArrayList<EventLog> storedLogs = new ArrayList<>((List<EventLog>) asyncOperation.getResult());

                EventLogsData eventLogsData = new EventLogsData();
                eventLogsData.setData(storedLogs);
                eventLogsData.setUuid(App.getInstance().getDeviceId_2());

                // The payload is built in every case, but when no logs are stored nothing is sent.
                if (storedLogs.size() > 0) {
                    HBDebug.v("dev1", "EventLogHelper result:" + JsonParser.toJson(storedLogs));

                    Podio.eventLogProvider.sumbit(eventLogsData).withResultListener(new Request.ResultListener<Void>() {
                        @Override
                        public boolean onRequestPerformed(Void content) {
                            HBDebug.v("dev1", "EventLogHelper result: ok");
                            // Deletion runs only in the success callback, after the batch has been
                            // accepted.
                            DBManager.getInstance().deleteAllEventLogs();
                            return false;
                        }
                    }).withErrorListener(new Request.ErrorListener() {
                        @Override
                        public boolean onErrorOccured(Throwable cause) {
                            // Errors are swallowed without logging; the rows stay in the database
                            // for the next submit.
                            return false;
                        }
                    });
                }
            }
        });
    }

    /*  手机第一次安装，第一次发送请求时  */
    public void firstSubmit() {
        LogUtil.d("Dev2", "firstSubmit: ");
        ArrayList<EventLog> data = new ArrayList<>();
        // The single event uses the id mapped to "IS_FIRST_INSTALL" and a time from EventLogAgent.
        // It is never stored in the database, so submit cannot resend it after a failure.
        data.add(new EventLog(MobClickEventManager.EVENT_ID_MAP.get("IS_FIRST_INSTALL"), EventLogAgent.getEventLogTime()));

        EventLogsData eventLogsData = new EventLogsData();
        eventLogsData.setData(data);
        eventLogsData.setUuid(App.getInstance().getDeviceId_2());

        Podio.eventLogProvider.sumbit(eventLogsData).withResultListener(new Request.ResultListener<Void>() {
            @Override
            public boolean onRequestPerformed(Void content) {
                LogUtil.d("dev2", "onRequestPerformed: firstSubmit ok !");
                // The flag is set only on success; a failure is just logged below and leaves the
                // flag unchanged.
                App.getInstance().getSettings().IS_FIRST_EVENT_LOG_REQUEST.setValue(true);
                return false;
            }
        }).withErrorListener(new Request.ErrorListener() {
            @Override
            public boolean onErrorOccured(Throwable cause) {
                HBDebug.v("dev1", "EventLogHelper result: failure" + cause.getMessage());
                return false;
            }
        });
    }
}
