/*
 * Processes one incoming message: loads the enabled filters ordered by priority and then name,
 * adds the contact's display name, tests each filter's match conditions, runs the actions of the
 * matched filters, and falls back to settings-driven alerts for notification, quick reply, vibrate
 * and sound when no matched action of that type exists. Most effects are not carried out here;
 * event objects are posted on the shared BusProvider bus, including database saves. Reply/forward
 * filters are logged in SecurePreferences, and a filter firing too often within a time window is
 * disabled. At the end the message is saved to the messages table and can also be copied into the
 * system SMS inbox.
 */
package uk.co.beltavex.smartmessenger.processing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import uk.co.beltavex.androidlibrary.bus.BusProvider;
import uk.co.beltavex.androidlibrary.bus.DebugLog;
import uk.co.beltavex.androidlibrary.bus.SecurePreferences;
import uk.co.beltavex.androidlibrary.database.SqlUtils;
import uk.co.beltavex.androidlibrary.database.SqliteTableHelper;
import uk.co.beltavex.androidlibrary.event.Counter;
import uk.co.beltavex.androidlibrary.event.ErrorMessage;
import uk.co.beltavex.androidlibrary.event.Marker;
import uk.co.beltavex.androidlibrary.event.Option;
import uk.co.beltavex.androidlibrary.event.Scale;
import uk.co.beltavex.androidlibrary.event.Settings2;
import uk.co.beltavex.androidlibrary.event.SqlOperation;
import uk.co.beltavex.androidlibrary.event.Tag;
import uk.co.beltavex.androidlibrary.model.DataMap;
import uk.co.beltavex.androidlibrary.model.QueryDefinition;
import uk.co.beltavex.smartmessenger.menu.SchemaFactory;

/**
 * processMessage is the only public method; each instance keeps its context, a helper bound to the
 * filters table, and the SecurePreferences singleton.
 */
public final class MessageFilterProcessor {

	/**
	 * Condition type keys, compared case-insensitively against a match condition's "type" value in
	 * matchCondition.
	 */
	private static final String				RECORD_FILTER_MATCH_CONTACTS		= "RECORD_FILTER_MATCH_CONTACTS";
	private static final String				RECORD_FILTER_MATCH_TYPES			= "RECORD_FILTER_MATCH_TYPES";
	private static final String				RECORD_FILTER_MATCH_PROPERTIES		= "RECORD_FILTER_MATCH_PROPERTIES";
	private static final String				RECORD_FILTER_MATCH_TIME			= "RECORD_FILTER_MATCH_TIME";
	private static final String				RECORD_FILTER_MATCH_VALUE			= "RECORD_FILTER_MATCH_VALUE";
	/**
	 * Action type keys, compared case-insensitively against an action's "type"; NOTIFICATION,
	 * QUICKREPLY, VIBRATE and SOUND also name the fallback alerts in processMessage.
	 */
	private static final String				RECORD_FILTER_ACTION_TOAST			= "RECORD_FILTER_ACTION_TOAST";
	private static final String				RECORD_FILTER_ACTION_NOTIFICATION	= "RECORD_FILTER_ACTION_NOTIFICATION";
	private static final String				RECORD_FILTER_ACTION_VIBRATE		= "RECORD_FILTER_ACTION_VIBRATE";
	private static final String				RECORD_FILTER_ACTION_SOUND			= "RECORD_FILTER_ACTION_SOUND";
	private static final String				RECORD_FILTER_ACTION_REPLYFORWARD	= "RECORD_FILTER_ACTION_REPLYFORWARD";
	private static final String				RECORD_FILTER_ACTION_QUICKREPLY		= "RECORD_FILTER_ACTION_QUICKREPLY";
	private static final String				RECORD_FILTER_ACTION_CONTROL		= "RECORD_FILTER_ACTION_CONTROL";

	private Context							context;

	private QueryDefinition					filtersTable;
	private SqliteTableHelper				filtersDatabase;
	private SecurePreferences				settings;
	/**
	 * Cycle detection looks back 60000 ms (one minute) and reports a cycle once more than
	 * maxRecentCount entries fall inside it, so 11 or more, not 10.
	 */
	private long							cycleWindowMillis					= 60000L;
	private int								maxRecentCount						= 10;

	/**
	 * The filters table schema and helper are built once here and reused for every message;
	 * contacts tables are built again on each lookup.
	 */
	public MessageFilterProcessor(Context context) {
		this.context = context;
		filtersTable = new SchemaFactory(this.context).createDbTable("DBTABLE_LOCAL_FILTERS");
		filtersDatabase = new SqliteTableHelper(this.context, filtersTable);

		settings = SecurePreferences.getInstance();
	}

	/**
	 * For every matched filter that has a reply/forward action, either disables it (cycle found)
	 * or appends a log entry. The log is read again for each action, so an entry written for one
	 * action is counted when the next one is checked. Every filter is returned, disabled or not,
	 * so a filter disabled here still runs its actions for this message.
	 */
	private ArrayList<DataMap> processReplyForwardFilters(ArrayList<DataMap> filters) {
		ArrayList<DataMap> removed = new ArrayList<DataMap>();
		ArrayList<DataMap> updated = new ArrayList<DataMap>();

		for (DataMap filter : filters) {
			ArrayList<DataMap> actions = filter.getRecords("actions");
			for (DataMap action : actions) {
				String type = action.getString("type");
				if (type.equalsIgnoreCase(RECORD_FILTER_ACTION_REPLYFORWARD) == true) {

					// read the reply/forward log from settings
					ArrayList<DataMap> logs = settings.getPurchases("LOG:" + RECORD_FILTER_ACTION_REPLYFORWARD);

					// check to see if it is in a cycle
					if (isCycleDetected(filter.getString("uuid"), logs) == true) {

						// disable this filter
						filter.putInt("enabled", 0);

						// permenant database save
						SqlOperation sqlOperation = new SqlOperation();
						// The save goes through the bus rather than filtersDatabase, with the
						// filters schema as listener; the warning travels in the operation's
						// errors list.
						sqlOperation.operation = "RECORD_SAVE";
						sqlOperation.params = filter;
						sqlOperation.listener = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_FILTERS");
						ErrorMessage warning = new ErrorMessage();
						warning.title = "Filter AUTO disabled!";
						warning.message = " Possible cycle detected on '" + filter.getString("name") + "'";
						sqlOperation.errors.add(warning);
						BusProvider.getBus().post(sqlOperation);

					} else {
						// log this reply/forward
						DataMap log = new DataMap();
						// isCycleDetected reads only "filter:uuid" and "timestamp"; the forward
						// number and reply text are stored only when their flags are exactly 1.
						log.put("filter:uuid", filter.getString("uuid"));
						log.put("action:uuid", action.getString("uuid"));
						if (action.getInt("forward_enabled") == 1) {
							log.put("forward", action.getString("forward_destination"));
						}
						if (action.getInt("reply_enabled") == 1) {
							log.put("reply", action.getString("reply_message"));
						}
						log.putLong("timestamp", System.currentTimeMillis());
						// This literal key is the same as "LOG:" +
						// RECORD_FILTER_ACTION_REPLYFORWARD used when reading.
						settings.addPurchase("LOG:RECORD_FILTER_ACTION_REPLYFORWARD", log);
					}
				}
			}
			updated.add(filter);
		}

		// trim settings
		ArrayList<DataMap> logs = settings.getPurchases("LOG:" + RECORD_FILTER_ACTION_REPLYFORWARD);
		// Entries are dropped from the front of the list until 30 remain, so the earliest-added
		// entries go first.
		while (logs.size() > 30) {
			logs.remove(0);
		}

		return updated;
	}

	/**
	 * Counts log entries for this filter uuid (case-insensitive) whose timestamp lies strictly
	 * after now minus the window. Example: now 1,000,000 and window 60000 gives a start of
	 * 940,000; an entry at 940,000 is left out and one at 940,001 counts.
	 */
	private boolean isCycleDetected(String filter, ArrayList<DataMap> logs) {
		ArrayList<Long> recentEntries = new ArrayList<Long>();
		long currentTime = System.currentTimeMillis();
		long timeWindowStart = currentTime - cycleWindowMillis;

		// collect this filter's entries inside the time window
		for (DataMap log : logs) {
			String filterUuid = log.getString("filter:uuid");
			if (filterUuid.equalsIgnoreCase(filter) == true) {
				long timestamp = log.getLong("timestamp");
				// Entries whose timestamp is -1 are never counted.
				if (timestamp != -1 && timestamp > timeWindowStart) {
					recentEntries.add(timestamp);
				}
			}
		}

		// too many recent entries means a cycle
		if (recentEntries.size() > maxRecentCount) {
			return true;
		}

		return false;
	}

	/**
	 * Returns an empty string on every path; the results leave as bus events, a content-resolver
	 * insert and a preferences write.
	 */
	public final String processMessage(DataMap message) {

		// array of all the unonified filters
		ArrayList<String> unoifiedNotificationActions = new ArrayList<String>();

		// Each action type that a matched filter lists is removed from this set, so only types
		// left unhandled fall back to the global settings.
		unoifiedNotificationActions.add(RECORD_FILTER_ACTION_NOTIFICATION);
		unoifiedNotificationActions.add(RECORD_FILTER_ACTION_QUICKREPLY);
		unoifiedNotificationActions.add(RECORD_FILTER_ACTION_VIBRATE);
		unoifiedNotificationActions.add(RECORD_FILTER_ACTION_SOUND);

		// get filters
		String sql = "SELECT * FROM " + filtersTable.getFilter() + " WHERE enabled='1'" + " ORDER BY priority ASC, name ASC ";
		ArrayList<DataMap> filters = filtersDatabase.selectByRawSql(sql);
		SecurePreferences.getInstance().putInt("USAGE_FILTERS", filters.size());

		// get contact information
		DataMap processedMessage = applyContactInfo(message);

		// apply all enabled filters
		ArrayList<DataMap> matchedFilters = matchFilters(processedMessage, filters);

		if (matchedFilters != null && matchedFilters.size() > 0) {

			// apply all actions that match
			for (DataMap filter : matchedFilters) {
				ArrayList<DataMap> actions = filter.getRecords("actions");
				if (actions != null && actions.size() > 0) {
					// A DELETE control action sets processedMessage to null, and later filters
					// then receive null, which the null-guarded branches in runActions skip.
					processedMessage = runActions(processedMessage, actions);
				}

				// Every listed action removes its type, even one whose own enabled flag is 0, so
				// such an action still suppresses the matching fallback alert.
				for (DataMap action : actions) {
					unoifiedNotificationActions.remove(action.getString("type"));
				}
			}
		}

		// handle any that are left over
		if (unoifiedNotificationActions.size() > 0) {
			// dispatchAlerts only writes a sound name to the debug log; it plays nothing for it.
			dispatchAlerts(processedMessage, unoifiedNotificationActions);
		}

		// save message
		if (processedMessage != null) {
			SqlOperation sqlOperation = new SqlOperation();
			sqlOperation.operation = "RECORD_SAVE";
			sqlOperation.listener = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_MESSAGES");
			sqlOperation.params = processedMessage;
			BusProvider.getBus().post(sqlOperation);
			saveToSmsInbox(processedMessage);
		}

		return "";
	}

	/**
	 * Copies the message to the system SMS inbox, marked read, only when the
	 * SMS_SEND_SAVETODEFAULT string contains "1", the type equals "SMS" exactly (case-sensitive)
	 * and the messagebox is "inbox" in any case. A MOVETO action that changed messagebox therefore
	 * prevents the copy. Any exception from the insert is caught and ignored.
	 */
	private void saveToSmsInbox(DataMap message) {

		String saveSetting = SecurePreferences.getInstance().getString("SMS_SEND_SAVETODEFAULT");
		if (saveSetting.contains("1") == true) {
			if (message.getString("type").contentEquals("SMS") == true) {
				if (message.getString("messagebox").equalsIgnoreCase("inbox") == true) {
					try {
						ContentValues values = new ContentValues();
						values.put("address", message.getString("person_number"));
						values.put("body", message.getString("message"));
						values.put("read", "1");
						values.put("date", message.getString("timestamp_message"));
						context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
					} catch (Exception e) {

					}
				}
			}
		}
	}

	/**
	 * Changes the passed message in place and returns that same object. For a comma-separated
	 * group number, the first number with its spaces removed is used as the lookup key. Example:
	 * "+44 7700, +44 7711" is looked up as "+447700". The display name is the contact's name plus
	 * " (Group) " for groups, or otherwise the raw number plus a space and the suffix.
	 */
	private DataMap applyContactInfo(DataMap message) {

		QueryDefinition contactsTable = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_CONTACTS");
		SqliteTableHelper contactsDatabase = new SqliteTableHelper(context, contactsTable);

		// apply contact
		String messageNumberFormatted = message.getString("person_number");
		if (messageNumberFormatted.contains(",") == true) {
			final String[] parts = messageNumberFormatted.split(",");
			messageNumberFormatted = parts[0].replace(" ", "");
		}
		DataMap contact = contactsDatabase.findByColumn("number_formatted", messageNumberFormatted);

		String suffix = "";
		if (message.getString("is_group").contentEquals("1") == true) {
			suffix = " (Group) ";
		}

		// image_thumb is set only when a contact is found, so dispatchAlerts and postNotification
		// may read an unset thumb.
		if (contact != null) {
			message.put("display_name", contact.getString("display_name") + suffix);
			message.put("image_thumb", contact.getString("image_thumb"));
		} else {
			message.put("display_name", message.getString("person_number") + " " + suffix);
		}

		return message;
	}

	/**
	 * The fallback alerts read the app-wide SMS_PROCESSING_NOTIFICATIONS_* settings instead of
	 * fields of any action; a null message does nothing.
	 */
	private void dispatchAlerts(DataMap message, ArrayList<String> alerts) {

		if (message != null) {

			for (String alert : alerts) {
				DebugLog.getInstance().log(this, "", alert);
			}

			// notification
			if (alerts.contains(RECORD_FILTER_ACTION_NOTIFICATION) == true) {

				// Any value other than 0, including a negative one, shows the notification.
				int scope = settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_BAR");
				if (scope != 0) {

					String contact = message.getString("display_name");
					String textCaption = message.getString("message");

					boolean showFrom = true;
					// With the person hidden, the title becomes "New " plus the message type, for
					// example "New SMS".
					if (settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_SHOW_PERSON") == 0) {
						showFrom = false;
						contact = "New " + message.getString("type");
					}

					if (settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_SHOW_MESSAGE") == 0) {
						textCaption = "";
					}

					String imageUrl = message.getString("image_thumb");

					boolean showIcon = false;
					String uri = "";
					// Mode 2 uses a custom sound URI from settings and mode 1 the system default
					// notification sound; any other non-zero mode sets showIcon but leaves uri
					// empty.
					int scopeSound = settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_SOUND");
					if (scopeSound != 0) {
						showIcon = true;

						if (scopeSound == 2) {
							uri = SecurePreferences.getString("SMS_PROCESSING_NOTIFICATIONS_SOUND_SOURCE");
						} else if (scopeSound == 1) {
							uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
						}
					}

					// width, height and padding carry the LED colour, on time and off time into
					// the event. If parseColor throws on a bad colour string, the colour stays
					// Color.WHITE and both times stay 0, because the colour is parsed first.
					boolean expanded = true;
					int width = Color.WHITE;
					int height = 0;
					int padding = 0;
					int ledEnabled = SecurePreferences.getInt("SMS_PROCESSING_NOTIFICATIONS_LED_ENABLED", 0);
					if (ledEnabled == 1) {
						try {
							width = Color.parseColor(SecurePreferences.getString("SMS_PROCESSING_NOTIFICATIONS_LED_COLOR"));
							height = settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_LED_ON");
							padding = settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_LED_OFF");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					String subtitle = message.getString("thread_id");

					// The fallback notification passes a null subtext and turns on all four action
					// flags (thread, call, read, reply).
					postNotificationEvent(subtitle, message, contact, textCaption, null, showFrom, imageUrl, showIcon, uri, expanded, width, height, padding, true, true, true,
							true);
				}
			}

			// vibrate
			if (alerts.contains(RECORD_FILTER_ACTION_VIBRATE) == true) {
				if (settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_VIBRATE") == 1) {

					String type = SecurePreferences.getString("SMS_PROCESSING_NOTIFICATIONS_VIBRATE_TYPE");
					String duration = SecurePreferences.getString("SMS_PROCESSING_NOTIFICATIONS_VIBRATE_DURATION");
					String pattern = SecurePreferences.getString("SMS_PROCESSING_NOTIFICATIONS_VIBRATE_PATTERN");

					// Scale encodes the vibration: width 1 means a single duration held in scale
					// (1 when the setting doesn't parse), width 2 means a pattern string held in
					// unit; any other type posts a Scale with those fields not set here.
					Scale scale = new Scale();
					if (type.equalsIgnoreCase("DURATION") == true) {
						scale.width = 1;
						scale.scale = 1;
						try {
							scale.scale = Double.parseDouble(duration);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (type.equalsIgnoreCase("PATTERN") == true) {
						scale.width = 2;
						scale.unit = pattern;
					}
					BusProvider.getBus().post(scale);
				}
			}

			// Quick reply posts a Tag carrying the whole message record and the sender's number.
			if (alerts.contains(RECORD_FILTER_ACTION_QUICKREPLY) == true) {
				if (settings.getIntOrNegative("SMS_PROCESSING_NOTIFICATIONS_QUICKREPLY") == 1) {
					Tag tag = new Tag();
					tag.record = message;
					tag.text = message.getString("person_number");
					BusProvider.getBus().post(tag);
				}
			}
		}
	}

	/**
	 * Runs one filter's actions in order and returns the message, possibly changed or null. After
	 * a DELETE sets the message to null, only the branches without a null check (reply/forward,
	 * sound, vibrate) still run.
	 */
	private DataMap runActions(DataMap message, ArrayList<DataMap> actions) {

		// clone the message
		DataMap.fromJsonObject(message.toJsonObject());

		// sort actions - notifications run last
		actions = sortNotificationsLast(actions);

		for (DataMap action : actions) {
			String type = action.getString("type");

			// change properties of this message - MOVETO, COPYTO, DELETE
			if ((message != null) && type.equalsIgnoreCase(RECORD_FILTER_ACTION_CONTROL)) {
				message = applyControlAction(message, action);
			} else if (type.equalsIgnoreCase(RECORD_FILTER_ACTION_REPLYFORWARD)) {
				postReplyEvent(message, action);
			} else if ((message != null) && type.equalsIgnoreCase(RECORD_FILTER_ACTION_QUICKREPLY)) {
				postQuickReply(message, action);

				// play a sound
			} else if (type.equalsIgnoreCase(RECORD_FILTER_ACTION_SOUND)) {
				postSound(action);

				// vibrate
			} else if (type.equalsIgnoreCase(RECORD_FILTER_ACTION_VIBRATE)) {
				postVibrate(action);

				// trigger a notification
			} else if ((message != null) && type.equalsIgnoreCase(RECORD_FILTER_ACTION_NOTIFICATION)) {
				postNotification(message, action);

				// trigger a toast
			} else if ((message != null) && type.equalsIgnoreCase(RECORD_FILTER_ACTION_TOAST)) {
				postToast(message, action);
			}
		}

		return message;
	}

	/**
	 * Stable partition: non-notification actions keep their order and come first, followed by
	 * notifications in their original order. Example: [NOTIFICATION, SOUND, CONTROL] becomes
	 * [SOUND, CONTROL, NOTIFICATION]. A null or empty list is returned as is.
	 */
	private static ArrayList<DataMap> sortNotificationsLast(ArrayList<DataMap> actions) {
		if (actions == null || actions.size() == 0) {
			return actions;
		}
		ArrayList<DataMap> others = new ArrayList<DataMap>();
		ArrayList<DataMap> notifications = new ArrayList<DataMap>();
		for (DataMap action : actions) {
			if (action.getString("type").equalsIgnoreCase(RECORD_FILTER_ACTION_NOTIFICATION) == false) {
				others.add(action);
			}
		}
		for (DataMap action : actions) {
			if (action.getString("type").equalsIgnoreCase(RECORD_FILTER_ACTION_NOTIFICATION) == true) {
				notifications.add(action);
			}
		}
		others.addAll(notifications);
		actions = others;
		return actions;
	}

	/**
	 * MOVETO changes messagebox in place. COPYTO saves a separate record through the bus and
	 * leaves the original unchanged. DELETE returns null so the caller drops the message. Any
	 * other method returns the message untouched.
	 */
	private DataMap applyControlAction(DataMap message, DataMap action) {
		String method = action.getString("action");
		String destination = action.getString("destination");
		if (method.equalsIgnoreCase("MOVETO") == true) {
			message.put("messagebox", destination);
		} else if (method.equalsIgnoreCase("COPYTO") == true) {

			DataMap clone = DataMap.fromJsonObject(message.toJsonObject());

			// give the copy a new uuid so it saves as a new record
			String uuid = net.simonvt.menudrawer.AppHelpers.randomId(24);
			clone.put("uuid", uuid);
			clone.put("messagebox", destination);

			// and save
			SqlOperation sqlOperation = new SqlOperation();
			sqlOperation.operation = "RECORD_SAVE";
			sqlOperation.listener = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_MESSAGES");
			sqlOperation.params = clone;
			BusProvider.getBus().post(sqlOperation);

		} else if (method.equalsIgnoreCase("DELETE") == true) {
			message = null;
		}

		return message;
	}

	/**
	 * The per-action version of the fallback notification: every value comes from the action's
	 * fields instead of the global settings, and the subtext is the message's messagebox.
	 */
	private void postNotification(DataMap message, DataMap action) {
		int enabled = action.getInt("notification_enabled");
		if (enabled != 0) {

			String contact = message.getString("display_name");
			String textCaption = message.getString("message");
			String subtext = message.getString("messagebox");

			boolean showFrom = true;
			if (action.getInt("show_from") == 0) {
				showFrom = false;
				contact = action.getString("text_from");
			}
			if (action.getInt("show_message") == 0) {
				textCaption = action.getString("text_message");
			}
			String imageUrl = message.getString("image_thumb");

			// Here the LED enabled flag controls the event's expanded value; the LED colour and
			// timings are read whatever its value.
			boolean expanded = action.getInt("notification_led_enabled") != 0;

			boolean showIcon = false;
			String uri = "";
			// Same sound modes as the fallback: 2 for a custom source, 1 for the system default,
			// and any other non-zero value gives an icon with an empty uri.
			int mode = action.getInt("notification_sound_mode");
			if (mode != 0) {
				showIcon = true;

				if (mode == 2) {
					uri = action.getString("notification_sound_source");
				} else if (mode == 1) {
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
				}
			}
			int width = 0;
			int height = 0;
			int padding = 0;

			// A colour that doesn't parse leaves the colour and both timings at 0, because the
			// timings are read after the colour.
			try {
				width = Color.parseColor(action.getString("notification_led_color"));
				height = action.getInt("notification_led_on");
				padding = action.getInt("notification_led_off");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String subtitle = message.getString("thread_id");

			// All four notification buttons are on unless the override flag is exactly 1; then
			// each one is on when its own flag is non-zero.
			boolean all = true;
			boolean thread = all;
			boolean call = all;
			boolean read = all;
			boolean reply = all;
			if (action.getInt("notification_override_actions") == 1) {
				thread = action.getInt("notification_actions_thread") != 0;
				call = action.getInt("notification_actions_call") != 0;
				read = action.getInt("notification_actions_read") != 0;
				reply = action.getInt("notification_actions_reply") != 0;
			}

			postNotificationEvent(subtitle, message, contact, textCaption, subtext, showFrom, imageUrl, showIcon, uri, expanded, width, height, padding, thread, call, read, reply);
		}
	}

	/**
	 * Parameters are stored in fields whose names don't match their meaning: thread id in title,
	 * contact in message, text in subtitle, showFrom in cancelable, sound uri in label, LED
	 * colour/on/off in width/height/padding, and the thread/call/read/reply buttons in
	 * enabled/checked/selected/dismissable. A receiver has to read them with this same mapping.
	 */
	private static void postNotificationEvent(String subtitle, DataMap message, String contact, String textCaption, String subtext, boolean showFrom, String imageUrl, boolean showIcon, String uri,
			boolean expanded, int width, int height, int padding, boolean thread, boolean call, boolean read, boolean reply) {
		Settings2 event = new Settings2();
		event.title = subtitle;
		event.record = message;
		event.message = contact;
		event.subtitle = textCaption;
		event.cancelable = showFrom;
		event.url = imageUrl;
		event.showIcon = showIcon;
		event.label = uri;
		event.expanded = expanded;
		event.width = width;
		event.height = height;
		event.padding = padding;
		event.enabled = thread;
		event.checked = call;
		event.selected = read;
		event.dismissable = reply;
		BusProvider.getBus().post(event);
	}

	/**
	 * The reply Option carries the received message as its record, the reply text in name and the
	 * reply_save flag in enabled. One action can post both a reply and a forward.
	 */
	private static void postReplyEvent(DataMap message, DataMap action) {
		Option event = new Option();
		event.record = message;
		boolean forwardEnabled = action.getBoolean("forward_enabled");
		String forwardNumber = action.getString("forward_destination");
		boolean replyEnabled = action.getBoolean("reply_enabled");
		boolean exact = action.getBoolean("reply_save");
		String replyText = action.getString("reply_message");

		event.enabled = exact;
		event.name = replyText;

		if (replyEnabled) {
			BusProvider.getBus().post(event);
		}
		// The forward is sent the same way: the message's own text, to the forward number.
		if (forwardEnabled) {
			Option forward = new Option();
			forward.record = DataMap.fromJson(message.toJsonObject());
			forward.record.put("person_number", forwardNumber);
			forward.record.put("thread_id", net.simonvt.menudrawer.AppHelpers.threadId(forwardNumber));
			forward.enabled = exact;
			forward.name = message.getString("message");
			BusProvider.getBus().post(forward);
		}
	}

	/**
	 * Posts a quick reply Tag only when quickreply_enabled is non-zero; the Tag has the same shape
	 * as the fallback one in dispatchAlerts.
	 */
	private static void postQuickReply(DataMap message, DataMap action) {
		int quickreply = action.getInt("quickreply_enabled");
		if (quickreply != 0) {
			Tag event = new Tag();
			event.record = message;
			event.text = message.getString("person_number");
			BusProvider.getBus().post(event);
		}
	}

	/**
	 * Same Scale encoding as the fallback vibration, but the values come from the action's own
	 * vibrate_* fields.
	 */
	private static void postVibrate(DataMap action) {
		int enabled = action.getInt("vibrate_enabled");
		if (enabled != 0) {
			String type = action.getString("vibrate_type");
			String duration = action.getString("vibrate_duration");
			String pattern = action.getString("vibrate_pattern");
			Scale scale = new Scale();
			if (type.equalsIgnoreCase("DURATION") == true) {
				scale.width = 1;
				scale.scale = 1;
				try {
					scale.scale = Double.parseDouble(duration);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (type.equalsIgnoreCase("PATTERN") == true) {
				scale.width = 2;
				scale.unit = pattern;
			}
			BusProvider.getBus().post(scale);
		}
	}

	/**
	 * No enabled flag is checked, so a sound event is posted every time a sound action runs;
	 * repeat goes into count and the sound name into name.
	 */
	private static void postSound(DataMap action) {
		String sound = action.getString("sound");
		int repeat = action.getInt("repeat");
		Counter event = new Counter();
		event.count = repeat;
		event.name = sound;
		BusProvider.getBus().post(event);
	}

	/**
	 * The toast text is the action's message unless toast_type is CONTACTMESSAGE, in which case it
	 * becomes the display name, a newline, then the message body; the length setting travels in
	 * index.
	 */
	private static void postToast(DataMap payload, DataMap action) {

		String message = action.getString("message");
		int howMany = action.getInt("length");

		// what message to output?
		String type = action.getString("toast_type");
		if (type.equalsIgnoreCase("CONTACTMESSAGE") == true) {
			message = payload.getString("display_name") + "\n" + payload.getString("message");
		}

		// toast event
		Marker event = new Marker();
		event.key = message;
		event.index = howMany;
		BusProvider.getBus().post(event);
	}

	/**
	 * A filter without conditions never matches, because accept starts false. An unrecognised
	 * match_mode counts as ALL. Examples: ANY with [false, true, false] stops at the second
	 * condition and accepts; ALL with [true, true] accepts after the last one; NONE with [false,
	 * false] accepts. The accepted list then goes through reply/forward cycle handling.
	 */
	private ArrayList<DataMap> matchFilters(DataMap message, ArrayList<DataMap> filters) {
		ArrayList<DataMap> matchedFilters = new ArrayList<DataMap>();

		for (DataMap filter : filters) {

			// get all the match conditions
			ArrayList<DataMap> conditions = filter.getRecords("match_conditions");

			int MATCH_ALL = 1;
			int MATCH_NONE = 2;
			int MATCH_ANY = 3;
			int takeIf = MATCH_ALL;
			String when = filter.getString("match_mode");
			if (when.equalsIgnoreCase("NONE") == true) {
				takeIf = MATCH_NONE;
			} else if (when.equalsIgnoreCase("ALL") == true) {
				takeIf = MATCH_ALL;
			} else if (when.equalsIgnoreCase("ANY") == true) {
				takeIf = MATCH_ANY;
			}

			boolean accept = false;
			if (conditions != null && conditions.size() > 0) {
				// Once a condition decides the outcome, the loop stops and the remaining
				// conditions are not evaluated.
				boolean decided = false;
				// check each match condition
				for (int i = 0; i < conditions.size() && decided == false; i++) {

					// get the condition
					DataMap condition = conditions.get(i);

					// check the value of this condition
					boolean conditionResult = matchCondition(message, condition);

					// decide if this matches
					if (takeIf == MATCH_ANY) {
						// with ANY the first TRUE decides a match
						if (conditionResult == true) {
							decided = true;
							accept = true;
						} else {
							accept = false;
						}
					} else if (takeIf == MATCH_ALL) {
						// with ALL the first FALSE decides a miss
						if (conditionResult == false) {
							decided = true;
							accept = false;
						} else {
							accept = true;
						}
					} else if (takeIf == MATCH_NONE) {
						// with NONE the first TRUE decides a miss
						if (conditionResult == true) {
							decided = true;
							accept = false;
						} else {
							accept = true;
						}
					}
				}
			}

			if (accept == true) {
				matchedFilters.add(filter);
			}
		}

		// log reply/forward actions and disable filters caught in a cycle
		matchedFilters = processReplyForwardFilters(matchedFilters);

		return matchedFilters;
	}

	/**
	 * An unrecognised condition type gives false, which fails ALL, does not help ANY, and counts
	 * as a pass under NONE.
	 */
	private boolean matchCondition(DataMap message, DataMap condition) {
		boolean result = false;

		String type = condition.getString("type");
		if (type.equalsIgnoreCase(RECORD_FILTER_MATCH_CONTACTS) == true) {
			result = matchContacts(message, condition);
		} else if (type.equalsIgnoreCase(RECORD_FILTER_MATCH_VALUE) == true) {
			result = matchValue(message, condition);
		} else if (type.equalsIgnoreCase(RECORD_FILTER_MATCH_TIME) == true) {
			// time conditions are not evaluated
		} else if (type.equalsIgnoreCase(RECORD_FILTER_MATCH_PROPERTIES) == true) {
			// property conditions are not evaluated
		} else if (type.equalsIgnoreCase(RECORD_FILTER_MATCH_TYPES) == true) {
			result = matchField(message, condition);
		}

		return result;
	}

	/**
	 * Compares the message field named by the condition with its value, ignoring case; for example
	 * field "type" with value "sms" matches a message of type "SMS".
	 */
	private static boolean matchField(DataMap message, DataMap condition) {
		String fieldName = condition.getString("field");
		String targetValue = condition.getString("value");
		String actualValue = message.getString(fieldName);
		return actualValue.equalsIgnoreCase(targetValue);
	}

	/**
	 * The condition's value is a list of contact records; their _id values select contact rows,
	 * and the non-empty number_formatted values of those rows are collected. The raw person_number
	 * must equal one of them exactly. IN returns true when it is found, NOTIN when it isn't, and
	 * any other match_type returns false. With an empty contact list nothing is found, so NOTIN
	 * passes and IN fails.
	 */
	private boolean matchContacts(DataMap message, DataMap condition) {
		boolean result = false;
		boolean isGroup = message.getBoolean("is_group");
		String matchType = condition.getString("match_type");
		ArrayList<DataMap> contacts = condition.getRecords("value");

		// get the contact numbers
		QueryDefinition contactsTable = new SchemaFactory(context).createDbTable("DBTABLE_LOCAL_CONTACTS");
		SqliteTableHelper contactsDatabase = new SqliteTableHelper(context, contactsTable);

		String joinedIdList = SqlUtils.joinQuoted("_id", ",", "'", contacts);
		// The IN list is compared against the column given by the contacts schema's getExtra(),
		// not against a column named here.
		Cursor cursor = contactsDatabase.runRawQuery("SELECT * FROM " + contactsTable.getFilter() + " WHERE " + contactsTable.getExtra() + " IN (" + joinedIdList + ") ", null);

		ArrayList<String> numbers = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String number = cursor.getString(cursor.getColumnIndex("number_formatted"));
			if (number != null && number.length() > 0) {
				numbers.add(number);
			}
		}
		// The cursor is closed before the comparison, since the collected numbers are all that is
		// needed afterwards.
		cursor.close();

		// check number
		String personNumber = message.getString("person_number");

		// check users
		boolean matched = false;
		for (int i = 0; i < contacts.size() && matched == false; i++) {

			if (numbers.contains(personNumber) == true) {
				matched = true;
			}
		}

		if (matchType.equalsIgnoreCase("IN")) {
			if (matched == true) {
				result = true;
			}
		} else if (matchType.equalsIgnoreCase("NOTIN") == true) {
			if (matched == false) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Field NUMBER tests person_number and anything else tests the message text. An unrecognised
	 * match_type keeps the initial true result. Only REGEX is case-sensitive.
	 */
	private boolean matchValue(DataMap message, DataMap condition) {
		boolean result = true;

		String where = condition.getString("field");
		String targetBy = "message"; // set a default
		if (where.equalsIgnoreCase("MESSAGE") == true) {
			targetBy = "message";
		} else if (where.equalsIgnoreCase("NUMBER") == true) {
			targetBy = "person_number";
		}

		String matchPhrase = condition.getString("value");
		String matchType = condition.getString("match_type");

		String actual = message.getString(targetBy);
		if (where.equalsIgnoreCase("NUMBER")) {
			// Only the message's number is normalised, not the phrase: "07700-900 123 " becomes
			// "07700900 123", since inner spaces are kept.
			actual = actual.trim().replace("-", "");
		}
		if (matchType.equalsIgnoreCase("ANY")) {
			// match whether it contains any of the words
			result = false;
			// Splitting on single spaces gives empty words for double spaces, and those are
			// skipped. Example: phrase "free prize" against "You won a PRIZE" is true here and
			// false under ALL.
			for (String word : matchPhrase.split(" ")) {
				if (word.length() > 0 && actual.toLowerCase().contains(word.toLowerCase()) == true) {
					result = true;
					break;
				}
			}
		} else if (matchType.equalsIgnoreCase("ALL")) {
			// match whether it contains all of the words
			result = true;
			for (String word : matchPhrase.split(" ")) {
				if (actual.toLowerCase().contains(word.toLowerCase()) == false) {
					result = false;
					break;
				}
			}
		} else if (matchType.equalsIgnoreCase("EXACT")) {
			// EXACT means case-insensitive substring containment, not equality; "win" matches
			// "Winner".
			matchPhrase = matchPhrase.toLowerCase();
			result = actual.toLowerCase().contains(matchPhrase);
		} else if (matchType.equalsIgnoreCase("WILDCARD")) {
			// A phrase without "*" never matches. Each part must appear after the end of the
			// previous part. Example: "a*c*e" against "abcde" finds "a", then "c" in "bcde", then
			// "e" in "de", so it matches. A leading "*" gives an empty first part, which is found
			// at index 0.
			result = false;

			// match as parts - 'a*c*e'
			if (matchPhrase.contains("*") == true) {
				result = true;
				for (String part : matchPhrase.toLowerCase().split("\\*")) {
					int start = actual.toLowerCase().indexOf(part);
					if (start == -1) {
						result = false;
						break;
					}
					actual = actual.substring(start + part.length());
				}
			}
		} else if (matchType.equalsIgnoreCase("STARTSWITH")) {
			matchPhrase = matchPhrase.toLowerCase();
			result = actual.toLowerCase().startsWith(matchPhrase);
		} else if (matchType.equalsIgnoreCase("ENDSWITH")) {
			matchPhrase = matchPhrase.toLowerCase();
			result = actual.toLowerCase().endsWith(matchPhrase);
		} else if (matchType.equalsIgnoreCase("REGEX")) {
			
			// An invalid pattern shows a long toast with the pattern and the error, and the
			// condition is false. A valid one must match the whole text, because matches() is used
			// rather than find().
			Pattern expression = null;
			try {
				expression = Pattern.compile(matchPhrase);
			}
			catch (PatternSyntaxException exception) {
				Toast.makeText(context, exception.getPattern() + " error " + exception.getMessage(), Toast.LENGTH_LONG).show();
			}
			result = expression != null && expression.matcher(actual).matches();
		}
		
		return result;
	}
}
