/*
 * Wraps each Api call in an anonymous Request whose call() does the blocking work, and submits it
 * to one shared thread pool. The singleton is built once from the first caller's context and keeps
 * the Api instance for its whole life. Request.run turns the call's return value or exception into
 * a single callback posted to the main looper. The public methods differ only in which Api method
 * they call and their result type.
 */
package com.jaltatix.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jaltatix.R;
import com.jaltatix.entity.User;
import com.jaltatix.util.Log;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous calls of Api: each request runs on a worker thread and its result goes to the
 * listener on the main thread; a null result from Api is reported as a failure.
 */
public class AppAction {
    private static final String TAG = AppAction.class.getSimpleName();
    private static AppAction instance = null;
    private Context context;
    private Api api;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a new thread when none is idle, so requests do not wait for each other
     * and their callbacks may arrive in any order.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private AppAction(Context context) {
        // Keeps the application context, so the singleton does not hold on to the activity or
        // service that first asked for it.
        this.context = context.getApplicationContext();
        this.api = Api.getInstance(this.context);
    }

    /**
     * Synchronized so two first calls at once cannot build two instances; the context of every
     * later call is ignored.
     */
    public static synchronized AppAction getInstance(Context context) {
        if (instance == null) {
            instance = new AppAction(context);
        }
        return instance;
    }

    /**
     * Each subclass supplies call(); run() turns its outcome into at most one callback, none when
     * the listener is null.
     */
    private abstract class Request<T> implements Runnable {
        private final ActionCallbackListener<T> listener;

        Request(ActionCallbackListener<T> listener) {
            this.listener = listener;
        }

        abstract T call();

        @Override
        public void run() {
            T result = null;
            String error = null;
            try {
                result = call();
            } catch (Exception e) {
                Log.e(TAG, "request: " + e.getMessage());
                error = e.getMessage();
            }
            // Copied into finals so the posted Runnable can capture them.
            final T data = result;
            // Built on the worker thread even on success; an exception with message "timeout"
            // gives the operationFailed text plus ": timeout", while a plain null return or an
            // exception without a message gives the operationFailed text alone.
            final String message = context.getString(R.string.operationFailed) + (error == null ? "" : ": " + error);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With a null listener the Api call still runs and only the report is dropped.
                    if (listener == null) {
                        return;
                    }
                    // Success depends on non-null data alone, so an empty string or empty byte
                    // array from Api still reaches onSuccess.
                    if (data != null) {
                        listener.onSuccess(data);
                    } else {
                        listener.onFailure(message);
                    }
                }
            });
        }
    }

    public void getUsersPosition(final long id, final String time, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.getUsersPosition(id, time);
            }
        });
    }

    public void GetTrack(final long id, final String begin, final String time, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.GetTrack(id, begin, time);
            }
        });
    }

    public void getTel(final long userId, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.getTel(userId);
            }
        });
    }

    public void getAccountPwd(final String sim, ActionCallbackListener<User> listener) {
        executor.execute(new Request<User>(listener) {
            @Override
            User call() {
                return api.getAccountPwd(sim);
            }
        });
    }

    public void getAuth(final String account, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.getAuth(account);
            }
        });
    }

    public void getDealearPassword(final String name, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.getDealearPassword(name);
            }
        });
    }

    public void setDealearPassword(final String name, final String oldPwd, final String newPwd, final int limit, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                return api.setDealearPassword(name, oldPwd, newPwd, limit);
            }
        });
    }

    /**
     * sqlId is the message row of the picture (callers pass it for their log); the upload sends
     * the whole file.
     */
    public void uploadPicture(final long sendId, final long recvId, final String confid, final File file, final int sendType, final long sqlId, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                Log.i(TAG, "uploadPicture:sqlId:" + sqlId);
                // The length passed on is the file's size when the worker runs, not when
                // uploadPicture was called; a missing file gives 0.
                return api.uploadPicture(sendId, recvId, confid, file, sendType, file.length());
            }
        });
    }

    public void downloadPicture(final long sendId, final long picId, final String filename, final String url, ActionCallbackListener<byte[]> listener) {
        executor.execute(new Request<byte[]>(listener) {
            @Override
            byte[] call() {
                return api.downloadPicture(sendId, picId, filename, url);
            }
        });
    }

    /**
     * sqlId is the message row of the file (callers pass it for their log); the upload sends the
     * whole file.
     */
    public void UploadFile(final long sendId, final String url, final int type, final File file, final long sqlId, ActionCallbackListener<String> listener) {
        executor.execute(new Request<String>(listener) {
            @Override
            String call() {
                Log.i(TAG, "UploadFile:sqlId:" + sqlId);
                // As in uploadPicture, file.length() is read on the worker thread just before the
                // upload.
                return api.uploadFile(sendId, url, type, file, file.length());
            }
        });
    }
}
