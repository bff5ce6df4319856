package it.jellyfish.jarvis.services;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import it.jellyfish.jarvis.core.BaseAction;
import it.jellyfish.jarvis.core.OnMessage;
import it.jellyfish.jarvis.services.iac.ActionListener;
import it.jellyfish.jarvis.services.iac.CommunicationListener;
import it.jellyfish.jarvis.services.iac.NotificationListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * Lint is silenced because the listener tables are HashMaps keyed by Long.
 */
@SuppressLint("UseSparseArrays")
public class InterActionCommunication {

	//Error codes
	public static final int RESULT_OK = 0;
	/**
	 * These codes travel in the reply under ERROR_CODE; any nonzero code makes the listener's
	 * onError run instead of its success method.
	 */
	public static final int ERROR_NO_METHOD = 1;
	public static final int ERROR_WRONG_ARGUMENT = 2;
	public static final int ERROR_NOT_PUBLIC = 3;
	public static final int ERROR_INVOCATION_TARGET = 4;
	public static final int ERROR_NO_BUNDLE_RETURNED = 5;
	public static final int ERROR_ACTION_NOT_FOUND = 100;
	//Default field
	public static final String TYPE_TARGET = "iac_extra_type_target";
	public static final String ACTION_TARGET = "iac_extra_action_target";
	public static final String ACTION_SENDER = "iac_extra_action_sender";
	public static final String ACTION_IS_CHANGE = "iac_is_change";
	public static final String ACTION_IS_DELEGATE = "iac_is_delegate";
	public static final String ACTION_NEED_REPLY = "iac_extra_need_reply";
	public static final String ACTION_CALLBACK_ID = "iac_extra_callback_id";
	public static final String ACTION_IS_CALLBACK = "iac_is_callback";
	public static final String ERROR_CODE = "iac_extra_error_code";
	public static final String ON_ACTION_COMPLETED_METHOD = "onActionCompleted";

	public static final String ON_ACTION_STARTUP = "onActionStartup";

	/**
	 * Pending listeners by callback id; an entry stays until a reply with that id arrives and is
	 * removed then.
	 */
	private HashMap<Long,CommunicationListener> communicationListenerTable;
	private HashMap<Long,NotificationListener> notificationListenerTable;
	private BaseAction context;

	private static final String AUTHORITY="it.jellyfish.jarvis";
	private static final String IAC_PATH = "iac";
	private static final Uri IAC_URI = Uri.parse("content://"+AUTHORITY+"/"+IAC_PATH);

	public InterActionCommunication(BaseAction context) {
		this.context = context;
		communicationListenerTable = new HashMap<Long, CommunicationListener>();
		notificationListenerTable = new HashMap<Long, NotificationListener>();
	}

	public Bundle generateMessageBundle(String actionLabel, String actionType) {
		Bundle b = new Bundle();
		b.putString(ACTION_TARGET, actionLabel);
		b.putString(TYPE_TARGET, actionType);
		b.putString(ACTION_SENDER, context.getLabel());
		return b;
	}

	//***************************Send***************************
	public void sendMessage(Bundle message, CommunicationListener listener) {
		// The callback id keys the listener table, and the reply echoes it back so the right
		// listener is found.
		Long id = nextCallbackId();
		communicationListenerTable.put(id, listener);
		// Asking for a reply makes the receiver require a Bundle returned from its handler.
		message.putBoolean(ACTION_NEED_REPLY, true);
		message.putLong(ACTION_CALLBACK_ID, id);
		message.putBoolean(ACTION_IS_CALLBACK, false);
		performMessageSend(message);
	}

	public void sendMessage(Bundle message, NotificationListener listener) {
		long id = nextCallbackId();
		notificationListenerTable.put(id, listener);
		// No reply Bundle is required, but the receiver still answers with an error code, which
		// triggers onNotify or onError.
		message.putBoolean(ACTION_NEED_REPLY, false);
		message.putLong(ACTION_CALLBACK_ID, id);
		message.putBoolean(ACTION_IS_CALLBACK, false);
		performMessageSend(message);
	}

	public void performMessageSend(Bundle message) {
		String[][] all = unpack(message);
		// The query only carries the message; the returned Cursor is not used.
		context.getContentResolver().query(IAC_URI, all[0], null, all[1], null);
	}

	/** The send time in milliseconds, moved forward past any id still in use. */
	private long nextCallbackId() {
		long id = System.currentTimeMillis();
		while(communicationListenerTable.containsKey(id) || notificationListenerTable.containsKey(id)) id++;
		return id;
	}

	//***************************Receive***************************
	private void invokeNotificationCallback(Bundle bundle) {
		long callbackId = bundle.getLong(ACTION_CALLBACK_ID);
		// The notification table is checked first, then the communication table. Removing the
		// entry makes each id fire at most once, and a reply with an unknown id is ignored.
		NotificationListener listener = notificationListenerTable.remove(callbackId);
		if(listener != null) {
			// A reply without an error code counts as success.
			int error = bundle.getInt(ERROR_CODE, RESULT_OK);
			if(error == RESULT_OK) listener.onNotify();
			else listener.onError(error);
		} else {
			CommunicationListener clistener = communicationListenerTable.remove(callbackId);
			if(clistener != null) {
				int error = bundle.getInt(ERROR_CODE, RESULT_OK);
				if(error == RESULT_OK) clistener.onMessage(bundle);
				else clistener.onError(error);
			}
		}
	}

	public void receive(Bundle data) {
		boolean isCallback = data.getBoolean(ACTION_IS_CALLBACK);
		if(isCallback) {
			invokeNotificationCallback(data);
		} else {
			String type = data.getString(TYPE_TARGET);
			// Only methods declared directly on the action's own class are searched.
			Method method = findMethod(type);
			Bundle reply;
			Object ret = null;
			int result = RESULT_OK;
			if(method != null) {
				try {
					// The incoming Bundle is the only argument; a non-public method raises
					// IllegalAccessException because accessibility is not overridden.
					ret  = method.invoke(context, data);
				} catch (IllegalArgumentException e) {
					result = ERROR_WRONG_ARGUMENT;
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					result = ERROR_NOT_PUBLIC;
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					result = ERROR_INVOCATION_TARGET;
					e.printStackTrace();
				}
			} else {
				result = ERROR_NO_METHOD;
			}

			// When a reply is wanted and the call succeeded, the handler's return value must be a
			// Bundle; otherwise the reply becomes empty with ERROR_NO_BUNDLE_RETURNED. Errors and
			// notifications get an empty Bundle carrying just the code.
			if(data.getBoolean(ACTION_NEED_REPLY) && result == RESULT_OK) {
				if(ret != null && ret instanceof Bundle) {
					reply = (Bundle)ret;
				} else {
					reply = new Bundle();
					result = ERROR_NO_BUNDLE_RETURNED;
				}

			} else {
				reply = new Bundle();
			}

			// The reply is addressed to the original sender with the same callback id and flagged
			// as a callback, so the sender's receive routes it to the listener instead of treating
			// it as a new request.
			reply.putString(ACTION_SENDER, context.getLabel());
			reply.putString(ACTION_TARGET, data.getString(ACTION_SENDER));
			reply.putBoolean(ACTION_IS_CALLBACK, true);
			reply.putLong(ACTION_CALLBACK_ID, data.getLong(ACTION_CALLBACK_ID));
			reply.putInt(ERROR_CODE, result);
			performMessageSend(reply);
		}
	}

	public void delegateAction(String targetAction, ActionListener callback) {
		CommunicationListener listener = generateCommunicationListener(callback);
		Bundle msg = generateMessageBundle(targetAction, ON_ACTION_COMPLETED_METHOD);
		// Asks the target action to run its onActionCompleted handler with the request flagged as
		// a delegation; the callback gets the reply Bundle or the error code.
		msg.putBoolean(ACTION_IS_DELEGATE, true);
		sendMessage(msg, listener);
	}
	public void changeAction(String targetAction, ActionListener callback) {
		CommunicationListener listener = generateCommunicationListener(callback);
		Bundle msg = generateMessageBundle(targetAction, ON_ACTION_COMPLETED_METHOD);
		msg.putBoolean(ACTION_IS_CHANGE, true);
		sendMessage(msg, listener);
	}
	
	private CommunicationListener generateCommunicationListener(final ActionListener callback) {
		// A null callback is allowed, in which case results are dropped.
		CommunicationListener listener = new CommunicationListener() {
			@Override
			public void onMessage(Bundle message) {
				if(callback != null) callback.onActionCompleated(message);
			}
			@Override
			public void onError(int errorCode) {
				if(callback != null) callback.onError(errorCode);
			}
		};
		return listener;
	}

	//***************************Reflection logic***************************

	public static Bundle pack(String[] projections, String[] selectionArgs) {
		Bundle bundle;
		// Arrays of different lengths give null instead of a Bundle.
		if(projections.length != selectionArgs.length) 
			bundle = null; 
		else {
			bundle = new Bundle();
			for(int i = 0; i < projections.length; i++) {
				// The entry is split at the last "|", so keys may themselves contain "|", but an
				// entry with no "|" makes substring throw. For example, "count|int" with "5" puts
				// int 5 under "count".
				String type = projections[i].substring(projections[i].lastIndexOf("|")+1, projections[i].length());
				String key = projections[i].substring(0, projections[i].lastIndexOf("|"));
				if(type.compareTo("int") == 0) bundle.putInt(key, Integer.parseInt(selectionArgs[i]));
				else if(type.compareTo("long") == 0) bundle.putLong(key, Long.parseLong(selectionArgs[i]));
				else if(type.compareTo("double") == 0) bundle.putDouble(key, Double.parseDouble(selectionArgs[i]));
				else if(type.compareTo("boolean") == 0) {
					// Only the exact text "true" gives true, so "TRUE" stores false; unknown type
					// suffixes fall back to a string.
					if(selectionArgs[i].compareTo("true") == 0) bundle.putBoolean(key, true); 
					else bundle.putBoolean(key, false);
				}
				else bundle.putString(key, selectionArgs[i]);
			}
		}
		return bundle;
	}

	public static String[][] unpack(Bundle bundle) {
		Set<String> keys = bundle.keySet();
		String[] projections = new String[keys.size()];
		String[] selections = new String[keys.size()];
		int i = 0;
		for(String key : keys) {
			// Integer, Long, Double and Boolean values keep their type tag. Every other value,
			// null included, is tagged "|string" with its text form, so null becomes "null" and
			// pack restores other types only as strings.
			Object obj = bundle.get(key);
			if(obj instanceof Integer) {
				projections[i] = key + "|int";
				selections[i] = obj + "";
			} else if(obj instanceof Long) {
				projections[i] = key + "|long";
				selections[i] = obj + "";
			} else if(obj instanceof Double) {
				projections[i] = key + "|double";
				selections[i] = obj + "";
			} else if(obj instanceof Boolean) {
				projections[i] = key + "|boolean";
				selections[i] = obj + "";
			} else {
				projections[i] = key + "|string";
				selections[i] = obj + "";
			}
			i++;
		}
		return new String[][]{projections, selections};
	}

	private Method findMethod(String type) {
		Method method;
		Method[] declaredMethods = context.getClass().getDeclaredMethods();
		for(Method declaredMethod : declaredMethods) {
			OnMessage msg = declaredMethod.getAnnotation(OnMessage.class);
			// The first annotated method whose action matches is returned, in the order
			// getDeclaredMethods gives them.
			if(msg != null && msg.action().compareTo(type) == 0) {
				method = declaredMethod;
				return method;
			}
		}
		method = null;
		return method;
	}
	
	public static String getReadableError(int errorCode) {
		// Any code not listed here gets the generic message.
		return (errorCode == RESULT_OK) ? "No error!" :
			(errorCode == ERROR_NO_METHOD) ? "The target Action has not method tagget with that annotation" : 
			(errorCode == ERROR_WRONG_ARGUMENT) ?  "The target Action method has wrong argument" : 
			(errorCode == ERROR_NOT_PUBLIC) ?  "The target Action method is not public" :
			(errorCode == ERROR_INVOCATION_TARGET) ?  "Error on the target Action method invocation" :
			(errorCode == ERROR_NO_BUNDLE_RETURNED) ?  "The target Action method doesnt return any bundle" :
			(errorCode == ERROR_ACTION_NOT_FOUND) ? "The target Action is not installed" :
				"A generic error occures. Are you using the last version of the Jarvis API?";
	}
}
