/*
 * Routes Android Messages on one Looper to registered callbacks by their what code. Callers
 * register callbacks through the setters, then send Messages whose what is a PayConstants.MSG_*
 * code; handleMessage picks the slot for that code and passes msg.obj to it on the looper's
 * thread. Several codes share one slot, MSG_ACTION feeds two slots in turn, and a code without a
 * case goes to the error slot. A slot left null drops its messages without notice.
 */
package app.pay.order;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PayMessageHandler extends Handler {
    /**
     * Each slot holds at most one callback; its setter replaces the earlier one, and setting null
     * silences that code.
     */
    private OrderCallback orderCallback;//110001
    private NotifyCallback notifyCallback;//110002
    private PollCallback pollCallback;//110003
    private InitCallback initCallback;//110004
    private CloseCallback closeCallback;//110005
    private LoginCallback loginCallback;//110006
    private ProgressCallback progressCallback;//110007
    private DoneCallback doneCallback;//110008
    private PayCallback payCallback;//110010

    private StartCallback startCallback;//120003
    private QueryCallback queryCallback;//120008, 120010, 120012, 120013
    private ActionCallback actionCallback;//120006
    /**
     * Runs after actionCallback for the same MSG_ACTION message and receives the same msg.obj.
     */
    private ActionCallback secondActionCallback;//120006
    private CancelCallback cancelCallback;//120007
    private StatusCallback statusCallback;//120009, 120011

    private RetryCallback retryCallback;//130001
    private ReceiptCallback receiptCallback;//130002
    private RefundCallback refundCallback;//11000

    private ItemCallback itemCallback;//9998
    private SuccessCallback successCallback;//9999
    /**
     * Gets every message whose what matches no case, such as PayConstants.MSG_STATE or the
     * MSG_EXTRA_* codes.
     */
    private ErrorCallback errorCallback;//其他
    private FinishCallback finishCallback;//10000
    private AuthCallback authCallback;//120017
    private TaskCallback taskCallback;//1017
    private ResultCallback resultCallback;

  
    /**
     * Binds to the calling thread's Looper, which must exist; on a thread without one the Handler
     * constructor throws.
     */
    public PayMessageHandler(){
    	
    }
  
    /**
     * Messages run on this looper's thread, so callbacks fire there whichever thread sent the
     * message.
     */
    public PayMessageHandler(Looper looper) {
        super(looper);
    }
    
    /**
     * The Handler.Callback sees each message first; when it returns true, handleMessage here is
     * not called for that message.
     */
    public PayMessageHandler(Looper looper,Callback callback){
    	super(looper,callback);
    }
    
    /**
     * Setters only store the reference, so a change applies to messages handled after it,
     * including ones already queued.
     */
    public void setActionCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }
    /**
     * Fills the second MSG_ACTION slot, independent of setActionCallback.
     */
    public void setSecondActionCallback(ActionCallback actionCallback) {
        this.secondActionCallback = actionCallback;
    }
    public void setInitCallback(InitCallback initCallback) {
        this.initCallback = initCallback;
    }
    public void setDoneCallback(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }
    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
    public void setOrderCallback(OrderCallback orderCallback) {
        this.orderCallback = orderCallback;
    }
    public void setPollCallback(PollCallback pollCallback) {
        this.pollCallback = pollCallback;
    }

    public void setItemCallback(ItemCallback itemCallback) {
        this.itemCallback = itemCallback;
    }

    public void setReceiptCallback(ReceiptCallback receiptCallback) {
        this.receiptCallback = receiptCallback;
    }
    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }
    public void setSuccessCallback(SuccessCallback successCallback) {
        this.successCallback = successCallback;
    }
    public void setQueryCallback(QueryCallback queryCallback) {
        this.queryCallback = queryCallback;
    }
    public void setTaskCallback(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }
    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }
    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }
    public void setRefundCallback(RefundCallback refundCallback) {
        this.refundCallback = refundCallback;
    }
    public void setRetryCallback(RetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }
    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }
    public void setNotifyCallback(NotifyCallback notifyCallback) {
        this.notifyCallback = notifyCallback;
    }
    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }
    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }
    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }
    public void setStartCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
    }

    
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what){
        	// Each case calls at most one callback and breaks, except MSG_ACTION; no case falls
        	// through into another slot's call.
        	case PayConstants.MSG_ORDER:
        		if(orderCallback!=null){
        			orderCallback.invoke(msg.obj);
        		}
        		break;
        	// The four query codes share queryCallback, which cannot tell them apart since it
        	// receives only obj.
        	case PayConstants.MSG_QUERY:
        	case PayConstants.MSG_QUERY_SECOND:
        	case PayConstants.MSG_QUERY_THIRD:
        	case PayConstants.MSG_QUERY_FOURTH:
        		if(queryCallback!=null){
        			queryCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_AUTH:
        		if(authCallback!=null){
        			authCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_PROGRESS:
        		if(progressCallback!=null){
        			progressCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_PAY:
        		if(payCallback!=null){
        			payCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_FINISH:
        		if(finishCallback!=null){
        			finishCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_DONE:
        		if(doneCallback!=null){
        			doneCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_SUCCESS:
        		if(successCallback!=null){
        			successCallback.invoke(msg.obj);
        		}
        		break;
        	// The order is fixed: actionCallback first, then secondActionCallback; an exception
        	// from the first skips the second and propagates out of handleMessage.
        	case PayConstants.MSG_ACTION:
        		if(actionCallback!=null){
        			actionCallback.invoke(msg.obj);
	            }
                if(secondActionCallback!=null){
                    secondActionCallback.invoke(msg.obj);
                }
        		break;
        	case PayConstants.MSG_CANCEL:
        		if(cancelCallback!=null){
        			cancelCallback.invoke(msg.obj);
        		}
        		break;
        	// Both status codes reach statusCallback with nothing showing which one arrived.
        	case PayConstants.MSG_STATUS:
        	case PayConstants.MSG_STATUS_SECOND:
        		if(statusCallback!=null){
        			statusCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_RETRY:
        		if(retryCallback!=null){
        			retryCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_RECEIPT:
        		if(receiptCallback!=null){
        			receiptCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_REFUND:
        		if(refundCallback!=null){
        			refundCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_ITEM:
        		if(itemCallback!=null){
        			itemCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_START:
        		if(startCallback!=null){
        			startCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_NOTIFY:
        		if(notifyCallback!=null){
        			notifyCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_INIT:
        		if(initCallback!=null){
        			initCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_POLL:
        		if(pollCallback!=null){
        			pollCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_CLOSE:
        		if(closeCallback!=null){
        			closeCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_LOGIN:
        		if(loginCallback!=null){
        			loginCallback.invoke(msg.obj);
        		}
        		break;
        	case PayConstants.MSG_TASK:
        		if(taskCallback!=null){
        			taskCallback.invoke(msg.obj);
        		}
        		break;
        	// MSG_STATE (110009) differs from MSG_STATUS (120009) in one digit, and a message sent
        	// with it lands here rather than at statusCallback.
        	default:
        		if(errorCallback!=null){
        			errorCallback.invoke(msg.obj);
        		}
        		break;
        }
    }

    /**
     * Each callback interface declares the same single invoke(Object) method; as distinct types,
     * one slot's setter rejects a callback typed for another, and each can be implemented by a
     * lambda.
     */
    public interface RefundCallback{
        public abstract void invoke(Object data);
    }
    public interface NotifyCallback{
        public abstract void invoke(Object data);
    }
    public interface PollCallback{
        public abstract void invoke(Object data);
    }
    public interface InitCallback{
        public abstract void invoke(Object data);
    }
    public interface PayCallback{
        public abstract void invoke(Object data);
    }

    public interface AuthCallback{
        public abstract void invoke(Object data);
    }
    public interface QueryCallback{
        public abstract void invoke(Object data);
    }
    public interface ProgressCallback{
        public abstract void invoke(Object data);
    }
    public interface FinishCallback{
        public abstract void invoke(Object data);
    }
    public interface DoneCallback{
        public abstract void invoke(Object data);
    }
    public interface SuccessCallback{
        public abstract void invoke(Object data);
    }
    public interface ResultCallback{
        public abstract void invoke(Object data);
    }
    public interface StartCallback{
        public abstract void invoke(Object data);
    }
    public interface ReceiptCallback{
        public abstract void invoke(Object data);
    }
    public interface RetryCallback{
        public abstract void invoke(Object data);
    }
    public interface StatusCallback{
        public abstract void invoke(Object data);
    }
    public interface ItemCallback{
        public abstract void invoke(Object data);
    }
    public interface CloseCallback{
        public abstract void invoke(Object data);
    }
    public interface ErrorCallback{
        public abstract void invoke(Object data);
    }
    public interface ActionCallback{
        public abstract void invoke(Object data);
    }
    public interface TaskCallback{
        public abstract void invoke(Object data);
    }
    public interface LoginCallback{
        public abstract void invoke(Object data);
    }
    public interface CancelCallback{
        public abstract void invoke(Object data);
    }
    public interface OrderCallback{
        public abstract void invoke(Object data);
    }
}
