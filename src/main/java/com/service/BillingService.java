/*
 * Wraps the Play Billing client as a shared singleton that either checks whether the first SKU of
 * a caller-supplied list is owned, or runs the purchase flow for it. Each public start method
 * records a mode in processMode and stores its listener and SKU array. It then acts at once if the
 * client is ready, or connects first and lets onBillingSetupFinished resume the recorded mode. A
 * purchase goes through querySkuDetailsAsync, onSkuDetailsResponse, startPurchase,
 * onPurchasesUpdated and, when not yet acknowledged, onAcknowledgePurchaseResponse. Ownership is
 * kept in a static flag read through isLtkPurchased, and failures reach listeners as string
 * resource ids.
 */
package com.service;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.solritec.moviecombine.f.BuildConfig;
import com.solritec.moviecombine.f.R;
import com.utils.SecurityUtil;

import java.util.Arrays;
import java.util.List;

/**
 * One object serves as every callback the client needs, so purchase updates, connection state, SKU
 * details and acknowledgement results all land on this instance.
 */
public class BillingService implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {

    /**
     * Created on the first getInstance call; endBillingService sets it back to null so the next
     * getInstance builds a new client.
     */
    private static BillingService sInstance = null;
    private BillingClient mBillingClient;

    //BillingService 가 수행하게 될 배타적인 작업을 구분한다.
    private final static int PROCESS_INITIALIZE = 1;
    private final static int PROCESS_LTK_CHECK = 2;
    private final static int PROCESS_PURCHASE_LTK = 3;
    /**
     * Tells onBillingSetupFinished and the error paths which operation to resume; 0 means neither
     * start method has run, so a setup callback then does nothing further. A new start call
     * overwrites the mode of an earlier one.
     */
    private int processMode = 0;

    // LTK 상품 구매 상태를 알려주는 리스너
    private LtkStatusListener mLtkStatusListener;

    // 구매 과제 진행에 대한 리스너
    private LtkPurchaseListener mLtkPurchaseListener;

    /**
     * Kept from startPurchaseFlow until onSkuDetailsResponse can launch the billing flow with it.
     */
    private Activity mActivityPurchase;
    /**
     * Purchases from the last successful onPurchasesUpdated, passed to onPurchaseDone either
     * directly or after acknowledgement.
     */
    private List<Purchase> mPurchaseList;

    /**
     * Only element 0 is matched against purchases and SKU details; the whole array is sent in the
     * details query.
     */
    private String[] mSkuList;

    /**
     * retry StartConnection
     */
    private final static long RETRY_WAIT_INITIAL = 1000;
    /**
     * Upper bound for the reconnect delay: 15 minutes, 900000 ms.
     */
    private final static long RETRY_WAIT_MAX = 15 * 60 * 1000;
    private final static String TAG = "BillingService";
    /**
     * Bound to the main looper, so delayed reconnects run on the main thread.
     */
    private final static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static, doubled after each scheduled retry and reset to 1000 ms by each start method and by
     * a successful setup.
     */
    private static long mRetryWaitTimeMs = RETRY_WAIT_INITIAL;

    // LTK 상품 구매 여부 상태 변수
    private static boolean isUnlockLtkPurchased = false;

    /**
     * Pending purchases are enabled, so updates may carry purchases not yet in PURCHASED state;
     * onPurchasesUpdated skips those in its state check.
     */
    private BillingService(Application application) {
        mBillingClient = BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * The application argument is used only on the first call; later calls return the existing
     * instance whatever they pass.
     */
    public static BillingService getInstance(Application application) {
        if (sInstance == null) {
            sInstance = new BillingService(application);
        }
        return sInstance;
    }

    // 함수 : StartGetLtkStatus
    // 설명 : LTK 상품 구매 상태를 조회한다.
    public void startGetLtkStatus(LtkStatusListener listener, String[] skuList) {
        // The mode is set before any connection so that onBillingSetupFinished knows to run the
        // ownership check.
        processMode = PROCESS_LTK_CHECK;
        mRetryWaitTimeMs = RETRY_WAIT_INITIAL;

        this.mLtkStatusListener = listener;
        this.mSkuList = skuList;

        // With a ready client the purchases are queried on this call and the listener answers
        // before it returns.
        if (mBillingClient != null && mBillingClient.isReady()) {
            startCheckPurchased();
        } else {
            startBillingService();
        }


    }

    // 함수 : GetLtkStatus
    // 설명 : startGetLtkStatus 를 통해 LTK 상품 구매 여부가 갱신된 후 현재 구매 상태를 반환한다.
    public static boolean isLtkPurchased() {
        // Stays false until startCheckPurchased or onPurchasesUpdated sets it; a
        // BILLING_UNAVAILABLE setup leaves the previous value.
        return isUnlockLtkPurchased;
    }

    /**
     * Buys skuList[0]; the outcome arrives later through listener.onPurchaseDone or
     * onBillingError.
     */
    public void startPurchaseFlow(Activity activity, LtkPurchaseListener listener, String[] skuList) {
        processMode = PROCESS_PURCHASE_LTK;
        mRetryWaitTimeMs = RETRY_WAIT_INITIAL;

        this.mLtkPurchaseListener = listener;
        this.mSkuList = skuList;
        this.mActivityPurchase = activity;

        if (mBillingClient != null && mBillingClient.isReady()) {
            // When the client is not ready, onBillingSetupFinished issues this same query after
            // connecting.
            querySkuDetailsAsync();
        } else {
            startBillingService();
        }
    }

    // 함수 : StartBillingService
    // 설명 : 구글 play 결제 서비스와의 연결을 시작한다.
    public void startBillingService() {
        // The result comes back through onBillingSetupFinished or onBillingServiceDisconnected on
        // this object.
        mBillingClient.startConnection(this);
    }


    // 함수 : endBillingService
    // 설명 : mBillingClient 를 종료한다.
    public void endBillingService() {
        // endConnection is called only on a ready client, but the client and singleton are dropped
        // either way.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }

        mBillingClient = null;
        sInstance = null;
    }

    @Override
    public void onBillingServiceDisconnected() {
        retryStartBillingService();
    }

    /**
     * Each call schedules a reconnect after the current delay and doubles the delay while the
     * doubled value stays within RETRY_WAIT_MAX: 1000, 2000, 4000 up to 512000 ms, where doubling
     * would give 1024000 and the delay stays at 512000.
     */
    private void retryStartBillingService() {
        if (mRetryWaitTimeMs > RETRY_WAIT_MAX) {
            mRetryWaitTimeMs = RETRY_WAIT_INITIAL;

            // 재시도 한도를 넘으면 구매 진행 중일 때만 오류 메시지를 알린다.
            if (processMode == PROCESS_PURCHASE_LTK)
                mLtkPurchaseListener.onBillingError(R.string.BILLING_DLG_ERROR);
        } else {
            // The connection listener is this object, so the reconnect's success or failure comes
            // back through onBillingSetupFinished again.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBillingClient.startConnection(BillingService.this);
                }
            }, mRetryWaitTimeMs);

            if (mRetryWaitTimeMs * 2 <= RETRY_WAIT_MAX) {
                mRetryWaitTimeMs = mRetryWaitTimeMs * 2;
            }
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // Resetting the backoff makes a later disconnect start again at 1000 ms.
            mRetryWaitTimeMs = RETRY_WAIT_INITIAL;

            if (processMode == PROCESS_LTK_CHECK) {
                startCheckPurchased();
            } else if (processMode == PROCESS_PURCHASE_LTK) {
                querySkuDetailsAsync();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            if (processMode == PROCESS_LTK_CHECK) {
                // isUnlockLtkPurchased 의 현재 값을 그대로 사용한다.
                mLtkStatusListener.onLtkStatusReceived();
            } else if (processMode == PROCESS_PURCHASE_LTK) {
                // Only the purchase path reports this as an error, mapped to
                // BILLING_DLG_BILLING_UNAVAILABLE.
                mLtkPurchaseListener.onBillingError(billCodeToMsg(responseCode));
            }
        } else {
            retryStartBillingService(); // 다시 연결되기를 기다림
        }
    }

    // 함수 : StartCheckPurchased
    // 설명 : 사용자가 이미 구매한 LTK 상품의 구매 상태를 확인한다.
    public boolean startCheckPurchased() {
        // queryPurchases answers synchronously, so the status listener is always called before
        // this method returns.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // GetLtkStatus 가 실패했을 때, 구매 인터페이스는 지정된 statusCode 의 메시지를
            // 표시해주어야 한다.
            mLtkStatusListener.onBillingError(billCodeToMsg(purchasesResult.getBillingResult().getResponseCode()));
            // false means the query itself failed; true means the flag was updated, owned or not.
            return false;
        }

        List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        for (Purchase purchase : purchaseList) {
            // A purchase counts only if it is for skuList[0], is PURCHASED, and either no public
            // key is configured or SecurityUtil verifies its JSON against its signature; the first
            // match wins.
            if (mSkuList[0].equals(purchase.getSku())
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && (TextUtils.isEmpty(BuildConfig.BASE64_ENCODED_PUBLIC_KEY)
                        || SecurityUtil.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))) {
                isUnlockLtkPurchased = true;
                mLtkStatusListener.onLtkStatusReceived();
                return true;
            }
        }

        // Reached when nothing matches, including an empty list, so isLtkPurchased reports false.
        isUnlockLtkPurchased = false;
        mLtkStatusListener.onLtkStatusReceived();
        return true;
    }

    // 함수 : querySkuDetailsAsync
    // 설명 : 구글 콘솔에 등록된 구매 아이템 정보를 요청하고 이에 대한 결과는
    //              onSkuDetailsResponse 에서 응답받음.
    private void querySkuDetailsAsync() {
        // The whole SKU array is queried as in-app products; the answer goes to
        // onSkuDetailsResponse.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(Arrays.asList(mSkuList))
                .build();
        mBillingClient.querySkuDetailsAsync(params, this);
    }

    // 함수 : onSkuDetailsResponse
    // 설명 : 구글 콘솔에 설정된 구매 아이템 정보를 전달받음.
    //              에러는 구글 play 에서 제공하는 응답코드에 따라 결정된다.
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        BillingService.LtkPurchaseListener listener = this.mLtkPurchaseListener;

        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onBillingError(billCodeToMsg(responseCode));
            return;
        }

        // The mode check drops a details response that arrives after another start call switched
        // to the ownership check.
        if (skuDetailsList != null && !skuDetailsList.isEmpty() && processMode == PROCESS_PURCHASE_LTK) {
            for (SkuDetails details : skuDetailsList) {
                if (mSkuList[0].equals(details.getSku())) {
                    startPurchase(mActivityPurchase, details);
                    return;
                }
            }
        }

        // Reached with a null or empty list, no entry for skuList[0], or a mode other than
        // purchase.
        listener.onBillingError(R.string.BILLING_DLG_ERR_NO_ITEM);
    }

    public void startPurchase(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = mBillingClient.launchBillingFlow(activity, flowParams);

        // OK only means the purchase screen was launched; the outcome arrives in
        // onPurchasesUpdated.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return;
        }

        // mLtkPurchaseListener must already be set, as startPurchaseFlow does, for this error
        // report.
        mLtkPurchaseListener.onBillingError(billCodeToMsg(responseCode.getResponseCode()));
    }

    // LTK 상품 구매에 대한 상태를 알려주는 리스너이다.
    public interface LtkStatusListener extends BaseBillingListener {
        /**
         * Called after isLtkPurchased has been updated, or left unchanged when billing is
         * unavailable.
         */
        void onLtkStatusReceived();
    }

    // 상품 구매 과제를 처리하는 리스너이다.
    public interface LtkPurchaseListener extends BaseBillingListener {
        /**
         * Receives the whole update list, not only the matched purchase.
         */
        void onPurchaseDone(List<Purchase> purchases);
    }

    public interface BaseBillingListener {
        /**
         * errorIndex is a string resource id, from billCodeToMsg or one of the BILLING_DLG_ERR
         * ids.
         */
        void onBillingError(int errorIndex);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseList) {
        // A cancelled purchase also ends here: USER_CANCELED maps to BILLING_DLG_USER_CANCELED.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mLtkPurchaseListener.onBillingError(billCodeToMsg(billingResult.getResponseCode()));
            return;
        }

        mPurchaseList = purchaseList;

        for (Purchase purchase : purchaseList) {
            // Only the first PURCHASED entry for skuList[0] is handled; pending entries fall
            // through to the no-item error.
            if (mSkuList[0].equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // With a public key configured, a failed signature check stops before the
                // ownership flag is set.
                if (!TextUtils.isEmpty(BuildConfig.BASE64_ENCODED_PUBLIC_KEY)) {
                    if (!SecurityUtil.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                        mLtkPurchaseListener.onBillingError(R.string.BILLING_DLG_ERR_WRONG_SIGNATURE);
                        return;
                    }
                }

                // acknowledgePurchase 가 끝나기 전에 LTK 상품의 구매 상태를 구매완료로 한다.
                isUnlockLtkPurchased = true;

                // 아직 확인되지 않은 구매는 확인 요청을 보내고, 결과는 onAcknowledgePurchaseResponse 에서 받는다.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                } else {
                    // Already acknowledged, so completion is reported at once.
                    mLtkPurchaseListener.onPurchaseDone(mPurchaseList);
                }

                return;
            }
        }

        mLtkPurchaseListener.onBillingError(R.string.BILLING_DLG_ERR_NO_ITEM);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            mLtkPurchaseListener.onPurchaseDone(mPurchaseList);
        } else {
            // The ownership flag set in onPurchasesUpdated stays true even when acknowledgement
            // fails.
            mLtkPurchaseListener.onBillingError(R.string.BILLING_DLG_ERR_PURCHASE_FAILURE);
        }
    }

    /**
     * Maps a billing response code to the resource id of its message; unlisted codes such as OK
     * fall back to BILLING_DLG_ERROR.
     */
    public static int billCodeToMsg(int code) {
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return R.string.BILLING_DLG_USER_CANCELED;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return R.string.BILLING_DLG_SERVICE_UNAVAILABLE;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return R.string.BILLING_DLG_BILLING_UNAVAILABLE;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return R.string.BILLING_DLG_ITEM_UNAVAILABLE;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return R.string.BILLING_DLG_DEVELOPER_ERROR;
            case BillingClient.BillingResponseCode.ERROR:
                return R.string.BILLING_DLG_ERROR;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return R.string.BILLING_DLG_ITEM_ALREADY_OWNED;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return R.string.BILLING_DLG_ITEM_NOT_OWNED;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return R.string.BILLING_DLG_SERVICE_DISCONNECTED;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return R.string.BILLING_DLG_FEATURE_NOT_SUPPORTED;
        }

        return R.string.BILLING_DLG_ERROR;
    }
}
