/*
 * Wraps a card-payment web service for an Android app. A lazily created singleton holds the
 * merchant id and a device hash. Each public request (pay, getCards, setDefaultCard, deleteCard)
 * starts a RequestThread that sends a GET, maps the JSON "status" to ErrorCode and posts the
 * matching callback through mHandlerCallback. Browser pages are opened by first fetching a
 * signature with getSign on a worker thread, then starting a VIEW intent on the main thread.
 * destroy() must be the last call: it waits for registered threads and clears the singleton, after
 * which request methods throw IllegalStateException.
 */
package ua.renlalix.onetouchpay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Api {

    /**
     * Stays null while getInstance is only given null arguments, and is reset to null at the end
     * of destroy() so a later getInstance builds a fresh instance.
     */
    private static Api mInstance = null;

    private final static String URL = "https://pay-api.example/";
    private final static String BROWSE_URL = "https://pay-browse.example/";

    private final Context mContext;
    private final String mMerchantId;
    /**
     * Computed once by SerialUtils and sent as hash_device on every request.
     */
    private final String mHashDevice;
    private final Handler mMainHandler;
    /**
     * mMainHandler always targets the main looper and is used only to start activities;
     * mHandlerCallback targets the looper chosen in the constructor, so every result callback runs
     * on that one thread.
     */
    private final Handler mHandlerCallback;
    private final Http mHttp = new Http();
    /**
     * Holds the request threads currently inside run(). It has its own lock because worker threads
     * add and remove themselves while destroy() may be reading it.
     */
    private final List<RequestThread> mThreads = new LinkedList<RequestThread>();

    private boolean mFlagDestroyed = false;

    private Api(final Context context, final String merchantId){
        mContext = context;
        mMerchantId = merchantId;
        mHashDevice = SerialUtils.getPhoneSerial(context);
        // Callbacks go to the creating thread's looper when it has one, such as a HandlerThread; a
        // thread without a looper gets the main looper instead.
        Looper looper = Looper.myLooper();
        if (looper == null){
            looper = Looper.getMainLooper();
            if (looper == null){
                throw new RuntimeException("wtf ?");
            }
        }
        mHandlerCallback = new Handler(looper);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation under the class lock. The context and merchant id are used only by
     * the call that creates the instance; later calls return the existing instance whatever they
     * pass. Returns null when no instance exists and either argument is null.
     */
    public static Api  getInstance(final Context context,
                                   final String merchantId){
        if (mInstance == null){
            synchronized (Api.class){
                if (mInstance == null){
                    if ((context != null) && (merchantId != null)){
                        mInstance = new Api(context,merchantId);
                    }
                }
            }
        }
        return mInstance;
    }

    /**
     * Uses the same class lock as creation in getInstance. It sets the flag first so new request
     * calls throw, then repeatedly joins the first thread in mThreads until the list is empty.
     * Calling it a second time throws IllegalStateException.
     */
    public final void destroy(){
        synchronized (Api.class) {
            checkDestroy();
            mFlagDestroyed = true;
            while (true) {
                RequestThread t;
                synchronized (mThreads) {
                    // The singleton is cleared only when no request thread is registered, and this
                    // is checked under the mThreads lock.
                    if (mThreads.isEmpty()) {
                        mInstance = null;
                        return;
                    } else {
                        t = mThreads.get(0);
                    }
                }
                // The join happens outside the mThreads lock because the joined thread must take
                // that lock to remove itself; holding it here would block that thread's last step
                // forever.
                try {
                    t.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has two hops: getSign runs on a worker thread, then the intent is started through
     * mMainHandler. The action becomes a path segment, so "addcard" gives BROWSE_URL +
     * "addcard?hashdev=…". When the signature fetch fails, nothing is opened.
     */
    private final void browse(final String action){
        getSign(new GetSignListener() {

            @Override
            public void onGetSignSuccess(final SignData signData) {
                mMainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Only the signature is URL-encoded; time, hash_device and sysid are
                        // inserted exactly as the server returned them.
                        final Intent intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        BROWSE_URL + action + "?hashdev="
                                                + signData.hash_device
                                                + "&sysid=" + signData.sysid
                                                + "&signature=" + URLEncoder.encode(signData.signature)
                                                + "&time=" + signData.time
                                )
                        );
                        // Required because mContext may be a non-Activity context, and Android
                        // only starts an activity from such a context when FLAG_ACTIVITY_NEW_TASK
                        // is set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                });
            }

            @Override
            public void onGetSignFailed() {

            }
        });
    }

    /**
     * Reached from a failed payment through postPayError (ACTION_BROWSE) or through
     * ASyncFailedActionController.actionBrowse.
     */
    private final void addCardBrowse(){
        browse("addcard");
    }

    /**
     * Unlike the request methods, this does not call checkDestroy.
     */
    public final void cardManagement(){
        browse("cardsmanagement");
    }

    /**
     * checkDestroy runs on the caller's thread, so a destroyed instance fails at once. Creating
     * the anonymous RequestThread is enough to start it, because its constructor calls start().
     */
    public final void pay(final String amount, final String ccy, final String description, final PayCallback callback){
        checkDestroy();
        new RequestThread() {

            @Override
            protected void process() {
                try {
                    final StringBuilder sb = new StringBuilder();
                    // amount and ccy are appended verbatim; only description is encoded. For
                    // example, amount "10.50" and ccy "UAH" give
                    // "pay?amount=10.50&ccy=UAH&description=…".
                    sb.append(URL).append("pay?amount=").append(amount)
                            .append("&ccy=").append(ccy)
                            .append("&description=");
                    sb.append(URLEncoder.encode(description));
                    sb.append("&merchant_id=").append(mMerchantId)
                            .append("&hash_device=").append(mHashDevice);
                    // If the body is not JSON or lacks "status", the result is e_answer_format. A
                    // status that names no ErrorCode makes valueOf throw IllegalArgumentException,
                    // which the last catch reports as e_internal.
                    final ErrorCode errorCode = ErrorCode.valueOf(new JSONObject(mHttp.get(sb.toString())).getString("status"));
                    // Only the five server errors below are passed on as they are; any other valid
                    // code, such as "e_io" sent by the server, becomes e_unknown.
                    if (errorCode == ErrorCode.ok) {
                        mHandlerCallback.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onPaySuccess();
                            }
                        });
                    } else if (errorCode == ErrorCode.e_default_card_not_found) {
                        postPayError(callback,ErrorCode.e_default_card_not_found);
                    } else if (errorCode == ErrorCode.e_pay_merchant_id_illegal) {
                        postPayError(callback,ErrorCode.e_pay_merchant_id_illegal);
                    } else if (errorCode == ErrorCode.e_pay_amount_illegal){
                        postPayError(callback,ErrorCode.e_pay_amount_illegal);
                    } else if (errorCode == ErrorCode.e_pay_ccy_illegal){
                        postPayError(callback,ErrorCode.e_pay_ccy_illegal);
                    } else if (errorCode == ErrorCode.e_pay_auth){
                        postPayError(callback,ErrorCode.e_pay_auth);
                    } else {
                        postPayError(callback,ErrorCode.e_unknown);
                    }
                } catch (TimeoutException ex) {
                    postPayError(callback,ErrorCode.e_timeout);
                } catch (IOException ex) {
                    postPayError(callback,ErrorCode.e_io);
                } catch (JSONException ex) {
                    postPayError(callback,ErrorCode.e_answer_format);
                } catch (Exception ex) {
                    postPayError(callback,ErrorCode.e_internal);
                }
            }
        };
    }

    /**
     * Uses the same thread, parse and callback pattern as pay, but the response must also carry a
     * "cards" array when the status is ok.
     */
    public final void getCards(final GetCardsCallback callback){
        checkDestroy();
        new RequestThread() {

            @Override
            protected void process() {
                try {
                    final StringBuilder sb = new StringBuilder();
                    sb.append(URL).append("getcards?merchant_id=")
                            .append(mMerchantId).append("&hash_device=").append(mHashDevice);
                    final JSONObject jResult = new JSONObject(mHttp.get(sb.toString()));
                    final ErrorCode errorCode = ErrorCode.valueOf(jResult.getString("status"));
                    if (errorCode == ErrorCode.ok){
                        final JSONArray jCards = jResult.getJSONArray("cards");
                        final int len = jCards.length();
                        final Card[] cards = new Card[len];
                        // Each entry needs "id", "number" and "default". A card is default only
                        // when "default" is exactly "yes". If any key is missing, the whole call
                        // fails with e_answer_format and no cards are delivered.
                        for (int iter = 0; iter < len; iter++){
                            final JSONObject jCard = jCards.getJSONObject(iter);
                            cards[iter] = new Card(jCard.getString("id"),
                                    jCard.getString("number"),jCard.getString("default").equals("yes"));
                        }
                        // The array is fully built before it is posted, so the callback never sees
                        // a partly filled array. An empty "cards" array gives an empty Card[]
                        // rather than a failure.
                        mHandlerCallback.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onGetCardsSuccess(cards);
                            }
                        });
                    } else {
                        // Unlike pay, every non-ok status, including specific server codes, is
                        // reported as e_unknown.
                        postGetCardsError(callback,ErrorCode.e_unknown);
                    }
                } catch (TimeoutException ex){
                    postGetCardsError(callback,ErrorCode.e_timeout);
                } catch (IOException ex){
                    postGetCardsError(callback,ErrorCode.e_io);
                } catch (JSONException ex){
                    postGetCardsError(callback,ErrorCode.e_answer_format);
                } catch (Exception ex){
                    postGetCardsError(callback,ErrorCode.e_internal);
                }

            }
        };
    }

    public final void setDefaultCard(final String cardId, final SetDefaultCardCallback callback){
        checkDestroy();
        new RequestThread() {

            @Override
            protected void process() {
                try {
                    final StringBuilder sb = new StringBuilder();
                    // Sends the card id and device hash but no merchant id; cardId is appended
                    // without URL encoding.
                    sb.append(URL).append("setdefaultcard?id=")
                            .append(cardId).append("&hash_device=").append(mHashDevice);
                    final JSONObject jResult = new JSONObject(mHttp.get(sb.toString()));
                    final ErrorCode errorCode = ErrorCode.valueOf(jResult.getString("status"));
                    if (errorCode == ErrorCode.ok){
                        mHandlerCallback.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onSetDefaultCardSuccess();
                            }
                        });
                    } else {
                        postSetDefaultCardError(callback,ErrorCode.e_unknown);
                    }
                } catch (TimeoutException ex){
                    postSetDefaultCardError(callback,ErrorCode.e_timeout);
                } catch (IOException ex){
                    postSetDefaultCardError(callback,ErrorCode.e_io);
                } catch (JSONException ex){
                    postSetDefaultCardError(callback,ErrorCode.e_answer_format);
                } catch (Exception ex){
                    postSetDefaultCardError(callback,ErrorCode.e_internal);
                }
            }
        };
    }

    public final void deleteCard(final String cardId, final DeleteCardCallback callback){
        checkDestroy();
        new RequestThread() {

            @Override
            protected void process() {
                try {
                    final StringBuilder sb = new StringBuilder();
                    // Same request shape as setDefaultCard, differing only in the endpoint and the
                    // callback methods.
                    sb.append(URL).append("deletecard?id=")
                            .append(cardId).append("&hash_device=").append(mHashDevice);
                    final JSONObject jResult = new JSONObject(mHttp.get(sb.toString()));
                    final ErrorCode errorCode = ErrorCode.valueOf(jResult.getString("status"));
                    if (errorCode == ErrorCode.ok){
                        mHandlerCallback.post(new Runnable() {

                            @Override
                            public void run() {
                                callback.onDeleteCardSuccess();
                            }
                        });
                    } else {
                        postDeleteCardError(callback,ErrorCode.e_unknown);
                    }
                } catch (TimeoutException ex){
                    postDeleteCardError(callback,ErrorCode.e_timeout);
                } catch (IOException ex){
                    postDeleteCardError(callback,ErrorCode.e_io);
                } catch (JSONException ex){
                    postDeleteCardError(callback,ErrorCode.e_answer_format);
                } catch (Exception ex){
                    postDeleteCardError(callback,ErrorCode.e_internal);
                }
            }
        };
    }

    /**
     * Guards every public request method, so calls after destroy() fail at once instead of
     * starting threads.
     */
    private final void checkDestroy(){
        if (mFlagDestroyed) {
            throw new IllegalStateException("Api already destroyed");
        }
    }

    /**
     * Calls onPayFailedSync on the callback thread, and its return value picks the follow-up.
     * ACTION_BROWSE opens the add-card page. ACTION_ASYNC passes a fresh one-shot controller to
     * onPayFailedASync so the app can decide later. ACTION_OTHER does nothing more.
     */
    private final void postPayError(final PayCallback callback, final ErrorCode errorCode){
        mHandlerCallback.post(new Runnable() {

            @Override
            public void run() {
                final PayFailedAction action = callback.onPayFailedSync(errorCode);
                if (action == PayFailedAction.ACTION_BROWSE){
                    addCardBrowse();
                } else if (action == PayFailedAction.ACTION_ASYNC){
                    callback.onPayFailedASync(errorCode,new ASyncFailedActionController());
                }
            }
        });
    }

    private final void postGetCardsError(final GetCardsCallback callback, final ErrorCode errorCode){
        mHandlerCallback.post(new Runnable() {

            @Override
            public void run() {
                callback.onGetCardsFailed(errorCode);
            }
        });
    }

    private final void postSetDefaultCardError(final SetDefaultCardCallback callback, final ErrorCode errorCode){
        mHandlerCallback.post(new Runnable() {

            @Override
            public void run() {
                callback.onSetDefaultCardFailed(errorCode);
            }
        });
    }

    private final void postDeleteCardError(final DeleteCardCallback callback, final ErrorCode errorCode){
        mHandlerCallback.post(new Runnable() {

            @Override
            public void run() {
                callback.onDeleteCardFailed(errorCode);
            }
        });
    }

    /**
     * The listener runs directly on the worker thread, not through a handler. Any failure,
     * including a missing key or an exception thrown inside onGetSignSuccess, is routed to
     * onGetSignFailed.
     */
    private final void getSign(final GetSignListener listener){
        new RequestThread() {

            @Override
            protected void process() {
                try {
                    final JSONObject jResult = new JSONObject(mHttp.get(URL + "getsign?hash_device=" + mHashDevice));

                    listener.onGetSignSuccess(
                            new SignData(jResult.getString("time"), jResult.getString("hash_device"),
                                    jResult.getString("signature"), jResult.getString("sysid")));
                } catch (Exception ex) {
                    listener.onGetSignFailed();
                }
            }
        };
    }

    private interface GetSignListener {

        public void onGetSignSuccess(SignData signData);

        public void onGetSignFailed();
    }

    /**
     * An abstract class rather than an interface so the failure hooks can have defaults: the sync
     * hook returns ACTION_BROWSE, which opens the add-card page, and the async hook does nothing.
     */
    public static abstract class PayCallback {

        public abstract void onPaySuccess();

        public PayFailedAction onPayFailedSync(final ErrorCode errorCode) {
            return PayFailedAction.ACTION_BROWSE;
        }

        public void onPayFailedASync(final ErrorCode errorCode, final ASyncFailedActionController controller){
        }
    }

    public interface GetCardsCallback {

        public void onGetCardsSuccess(Card[] cards);

        public void onGetCardsFailed(ErrorCode errorCode);
    }

    public interface SetDefaultCardCallback {

        public void onSetDefaultCardSuccess();

        public void onSetDefaultCardFailed(ErrorCode errorCode);
    }

    public interface DeleteCardCallback {

        public void onDeleteCardSuccess();

        public void onDeleteCardFailed(ErrorCode errorCode);
    }

    /**
     * Carries the four getsign response fields unchanged, from the worker thread to the Runnable
     * that builds the browse URL.
     */
    private static class SignData {

        public final String time;
        public final String hash_device;
        public final String signature;
        public final String sysid;

        public SignData(final String time, final String hash_device, final String signature, final String sysid){
            this.time = time;
            this.hash_device = hash_device;
            this.signature = signature;
            this.sysid = sysid;
        }
    }

    public enum PayFailedAction {
        ACTION_BROWSE,
        ACTION_ASYNC,
        ACTION_OTHER
    }


    public enum ErrorCode {

        ok,
        e_default_card_not_found,
        e_internal,
        e_unknown,
        e_pay_merchant_id_illegal,
        e_pay_amount_illegal,
        e_pay_ccy_illegal,
        e_pay_auth,
        e_timeout,
        e_io,
        e_answer_format
    }

    // Starts itself on construction and stays registered in mThreads while running,
    // so that destroy() can wait for pending requests.
    private abstract class RequestThread extends Thread {

        /**
         * Each subclass instance starts running as soon as it is constructed, so callers only
         * write "new" and never call start().
         */
        private RequestThread(){
            start();
        }

        @Override
        public final void run() {
            // Registration brackets process(), so destroy() counts the thread as pending for the
            // whole request.
            synchronized (mThreads) {
                mThreads.add(this);
            }
            process();
            synchronized (mThreads) {
                mThreads.remove(this);
            }
        }
        protected abstract void process();
    }

    /**
     * A one-shot controller: checkValid marks it used on the first action, and any later call
     * throws IllegalStateException. It is an inner class so it can reach its Api's addCardBrowse.
     */
    public class ASyncFailedActionController {

        private boolean mFlagChoose = false;

        public void actionBrowse(){
            checkValid();
            addCardBrowse();
        }

        private void checkValid(){
            if (mFlagChoose){
                throw new IllegalStateException("Controller is not valid");
            }
            mFlagChoose = true;
        }

    }
}
