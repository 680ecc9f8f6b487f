/*
 * Downloads the images of a range of episodes for one title in the background, one entry of the
 * shared GlobalDownloadContentList at a time. startRequestTemparoryToonImages resets the per-run
 * state, takes a full wake lock, registers storage and screen-off receivers, and queues every
 * image of the first entry on a NetworkController. The ITempImageListener callbacks then update a
 * progress notification, and when the last image of an entry arrives they either stop on a network
 * change or queue the next entry while the finished sequence is below endSequence. Completion and
 * failure paths post a result notification keyed by the numeric id, then release the wake lock and
 * receiver. The status, listeners and running instance are static, so other components read and
 * change them without holding a reference to the service.
 */
package jp.quatenex.webtoon.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import jp.quatenex.webtoon.android.R;
import jp.quatenex.webtoon.android.ToonApplication;
import jp.quatenex.webtoon.android.data.ContentThumbnail;
import jp.quatenex.webtoon.android.data.DataController;
import jp.quatenex.webtoon.android.data.ITempImageListener;
import jp.quatenex.webtoon.android.data.IThumbnailListener;
import jp.quatenex.webtoon.android.data.IToonImageServiceListener;
import jp.quatenex.webtoon.android.data.ToonContentListItem;
import jp.quatenex.webtoon.android.data.ToonImage;
import jp.quatenex.webtoon.android.data.ToonImageBackground;
import jp.quatenex.webtoon.android.net.ContentThumbnailRequest;
import jp.quatenex.webtoon.android.net.ImageRequest;
import jp.quatenex.webtoon.android.net.NetworkController;
import jp.quatenex.webtoon.android.net.ReqType;
import jp.quatenex.webtoon.android.net.Request;
import jp.quatenex.webtoon.android.net.ThumbnailRequest;
import jp.quatenex.webtoon.android.ui.MainActivity;
import jp.quatenex.webtoon.android.ui.ToonDownloadActivity;
import jp.quatenex.webtoon.android.ui.data.GlobalDownloadContentList;
import jp.quatenex.webtoon.android.util.DebugMsg;

/**
 * Implements both listener interfaces so it can put itself in DownloadListenerSync's list and
 * receive callbacks for the thumbnail requests it enqueues.
 */
public class ToonImageService extends Service implements ITempImageListener, IThumbnailListener {
	private static final String TAG = "ToonImageService";

	/**
	 * Only COMPLETE produces the success notification. Every other value is reported as a failure.
	 * CANCEL and EXIT make handleDownloadFailed pause queued requests instead of cancelling them.
	 */
	public final static int DOWNLOAD_STATUS_UNKNOWN = 0;
	public final static int DOWNLOAD_STATUS_PROCESSED = 100;
	public final static int DOWNLOAD_STATUS_COMPLETE = 200;
	public final static int DOWNLOAD_STATUS_CANCEL = 300;
	public final static int DOWNLOAD_STATUS_EXIT = 301;
	public final static int DOWNLOAD_STATUS_FAILED_NETWORK = 400;
	public final static int DOWNLOAD_STATUS_FAILED_STORAGE = 401;
	public final static int DOWNLOAD_STATUS_FAILED_UNMOUNT_SD = 402;
	public final static int DOWNLOAD_STATUS_FAILED_SCREEN_OFF = 500;
	public final static int DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED = 600;

	/**
	 * The progress notification always uses this fixed id, while result notifications use the
	 * title id, so showNotificationComplete can remove the ongoing one and leave its own result in
	 * place.
	 */
	public final static int NOTI_ONGOING_ID = -100;

	/**
	 * Published in onStart and cleared only by destroyToonImageService while a download is
	 * processing.
	 */
	private static ToonImageService instance = null;

	private NotificationManager notificationManager = null;
	/**
	 * Static, so the broadcast receiver, static callers and every service instance share one
	 * status.
	 */
	private static int downloadStatus;
	private static IToonImageServiceListener listener = null;
	private static IThumbnailListener thumbListener = null;
	private Context context = null;
	private ContentThumbnail thumbnail;
	/**
	 * Created lazily by getDownloadListener. Teardown clears its list and nulls it.
	 */
	public static DownloadListenerSync downloadListenerSync = null;

	private PowerManager.WakeLock wakeLock = null;
	private NetworkController networkConteroller = null;
	/**
	 * Number of images in the whole run. It is the divisor for the progress percentage.
	 */
	private int totalImageCount = 0;
	private int beginSequence = 0;
	private int endSequence = 0;
	/**
	 * Running index of images queued across all entries of the run. Each ImageRequest gets it as
	 * its total position.
	 */
	private int totalPosition = 0;
	/**
	 * Index of the next GlobalDownloadContentList entry to queue. It is already advanced past the
	 * entry being downloaded.
	 */
	private int sequence_index = 0;

	/**
	 * Sequence of the entry most recently queued. It stays -1 until the first entry is taken.
	 */
	private int currentSequence = -1;
	private int priority = 0;
	private int updatingIconIndex = 0;
	/**
	 * Animation frames for the progress icon. Each progress update advances one frame and wraps
	 * after the fifth.
	 */
	private int updatingIcons[] = new int[5];
	private String title = null;
	private String id = null;
	private BroadcastReceiver intentReceiver = null;

	public void onCreate() {
		super.onCreate();
	}

	public static ToonImageService getInstance() {
		return instance;
	}

	/**
	 * Returns the existing object when there is one. addDownloadListener only registers the
	 * service if this has already been called.
	 */
	public static DownloadListenerSync getDownloadListener() {
		if (downloadListenerSync == null) {
			downloadListenerSync = new DownloadListenerSync();
		}
		return downloadListenerSync;
	}

	/**
	 * Each start republishes the instance and fills notificationManager, which
	 * startRequestTemparoryToonImages needs, so a download can only be started after onStart has
	 * run.
	 */
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DebugMsg.v(TAG, "onStart()");
		instance = this;
		context = ToonApplication.getInstance().getApplicationContext();
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		updatingIcons[0] = R.drawable.indicator_noti_ani01;
		updatingIcons[1] = R.drawable.indicator_noti_ani02;
		updatingIcons[2] = R.drawable.indicator_noti_ani03;
		updatingIcons[3] = R.drawable.indicator_noti_ani04;
		updatingIcons[4] = R.drawable.indicator_noti_ani05;
		if (listener != null) {
			listener.serviceStarted();
		}
	}

	/**
	 * Binding is not supported. Clients reach the running service through getInstance.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void destroyToonImageService() {
		DebugMsg.i(TAG, "destroyToonImageService:" + this);
		DebugMsg.i(TAG, "downloadStatus:" + downloadStatus);
		// Full cleanup runs only while a download is in progress. Setting EXIT before
		// handleDownloadFailed makes it take the cancel(ReqType.STATE_PAUSED) branch. In any other
		// state only stopSelf runs, and the listeners stay attached.
		if (downloadStatus == DOWNLOAD_STATUS_PROCESSED) {
			downloadStatus = DOWNLOAD_STATUS_EXIT;
			handleDownloadFailed(id, currentSequence);
			if (listener != null) {
				listener.serviceEnded();
				listener = null;
			}
			if (thumbListener != null) {
				thumbListener = null;
			}
			if (downloadListenerSync != null) {
				synchronized (downloadListenerSync) {
					if (downloadListenerSync.imageDownloadListener != null) {
						downloadListenerSync.imageDownloadListener
								.clear();
						downloadListenerSync.imageDownloadListener = null;
					}
					downloadListenerSync = null;
				}
			}
			instance = null;
		}
		stopSelf();
	}

	public void onDestroy() {
		DebugMsg.i(TAG, "onDestroy()");
		destroyToonImageService();
		super.onDestroy();
	}

	/**
	 * Releases the wake lock and unregisters the receiver. If unregistering throws, the exception
	 * is printed and intentReceiver keeps its old value.
	 */
	private void releaseLocalData() {
		releaseLock();
		if (intentReceiver != null) {
			try {
				unregisterReceiver(intentReceiver);
				intentReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the static field, so the listener is shared by all instances.
	 */
	public void setThumbnailListener(IThumbnailListener thumbListener) {
		this.thumbListener = thumbListener;
	}

	/**
	 * One receiver is registered under two filters. A storage event marks the download
	 * FAILED_UNMOUNT_SD in any state, while screen-off only fails a download that is still
	 * processing.
	 */
	private void registerBroadCastReceiver() {
		intentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null) {
					DebugMsg.i(TAG, "action:" + action);
					if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
							|| action.equals(Intent.ACTION_UMS_CONNECTED)
							|| action.equals(Intent.ACTION_MEDIA_EJECT)) {
						setImageDownloadStatus(DOWNLOAD_STATUS_FAILED_UNMOUNT_SD);
						handleDownloadFailed(id, getCurrentSequence());
					} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						if (downloadStatus == ToonImageService.DOWNLOAD_STATUS_PROCESSED) {
							setImageDownloadStatus(DOWNLOAD_STATUS_FAILED_SCREEN_OFF);
							handleDownloadFailed(id, getCurrentSequence());
						}
					}
				}
			}
		};

		// The media filter declares the file scheme because those broadcasts carry a data URI, and
		// a filter without a scheme would not match them. Screen-off carries no data, so it needs
		// its own filter.
		IntentFilter filter_sd = new IntentFilter();
		filter_sd.addAction(Intent.ACTION_UMS_DISCONNECTED);
		filter_sd.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter_sd.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter_sd.addAction(Intent.ACTION_MEDIA_EJECT);
		filter_sd.addDataScheme("file");

		IntentFilter filter_screenOff = new IntentFilter();
		filter_screenOff.addAction(Intent.ACTION_SCREEN_OFF);

		DebugMsg.i(TAG, "registerBroadCastReceiver:" + intentReceiver);
		registerReceiver(intentReceiver, filter_sd);
		registerReceiver(intentReceiver, filter_screenOff);
	}

	/**
	 * Returns without changing any state when totalImageCount is 0. Otherwise
	 * GlobalDownloadContentList must already hold the entries for the range, and id must parse as
	 * an integer or Integer.valueOf throws NumberFormatException.
	 */
	public void startRequestTemparoryToonImages(String id, String title,
			int totalImageCount, int beginSequence, int endSequence,
			IThumbnailListener thumbListener, int downloadStatus, int priority) {
		if (totalImageCount == 0) {
			return;
		}

		this.id = id;
		this.sequence_index = 0;
		this.totalPosition = 0;
		this.title = title;
		this.totalImageCount = totalImageCount;
		this.beginSequence = beginSequence;
		this.endSequence = endSequence;
		this.priority = priority;
		this.thumbnail = new ContentThumbnail();
		ToonImageService.downloadStatus = downloadStatus;
		ToonImageService.thumbListener = thumbListener;
		DebugMsg.i(TAG, "id : " + id);
		DebugMsg.i(TAG, "sequence_index : " + this.sequence_index);
		DebugMsg.i(TAG, "totalPosition : " + this.totalPosition);
		DebugMsg.i(TAG, "title : " + this.title);
		DebugMsg.i(TAG, "totalImageCount : " + this.totalImageCount);
		DebugMsg.i(TAG, "beginSequence : " + this.beginSequence);
		DebugMsg.i(TAG, "endSequence : " + this.endSequence);
		DebugMsg.i(TAG, "priority : " + this.priority);
		DebugMsg.i(TAG, "downloadStatus : " + downloadStatus);
		DebugMsg.i(TAG, "listener : " + ToonImageService.listener);
		// Removes any earlier result notification for this title before the new run starts.
		notificationManager.cancel(Integer.valueOf(id));

		// The controller is kept across runs, so later runs reuse its queue.
		if (networkConteroller == null) {
			networkConteroller = new NetworkController();
		}
		DataController.getInstance().clearTemporaryDBQueryList();
		addDownloadListener();
		registerLock();
		registerBroadCastReceiver();
		startTemparoryToonImages(id);
	}

	/**
	 * Sends the failure to each registered listener except this service, on the UI thread. The
	 * service is skipped because handleDownloadFailed has already run for it.
	 */
	private void handleNetwork3gChanged(final ImageRequest request) {
		if (downloadListenerSync != null) {
			Handler uiHandler = ToonApplication.getInstance().getUiHandler();
			if (uiHandler != null) {
				synchronized (downloadListenerSync) {
					final ArrayList<ITempImageListener> downloadListener = downloadListenerSync
							.getImageDownloadListenerList();
					DebugMsg.i(TAG, "downloadListener:" + downloadListener);
					if (downloadListener != null) {
						synchronized (downloadListener) {
							for (final ITempImageListener listener : downloadListener) {
								DebugMsg.i(TAG, "listener:" + listener);
								if (listener != null) {
									if (!(listener instanceof ToonImageService)) {
										uiHandler.post(new Runnable() {
											public void run() {
												listener.tempImageDownloadFailed(request);
											}
										});
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A true result stops the download. It is true when there is no network at all, or on 3G when
	 * the 3G popup setting is on and the popup has not yet been shown this run. Wi-Fi, 3G with the
	 * setting off, and any other connection return false.
	 */
	private boolean isChangedWifiTo3g() {
		ToonApplication app = ToonApplication.getInstance();
		if (!app.isNetworkConnected()) {
			DebugMsg.i(TAG, "isChangedWifiTo3g:app.isNetworkConnected()");
			return true;
		}
		if (app.isWifiConnected()) {
			DebugMsg.i(TAG, "isChangedWifiTo3g:app.isWifiConnected()");
			return false;
		}

		if (app.isMobile3G()) {
			if (!DataController.getInstance().isShow3gPopup()) {
				DebugMsg.i(TAG,
						"isChangedWifiTo3g:app.isMobile3G() && !isShow3gPopup()");
				return false;
			} else if (!app.isShowOnce3gPopupTemp()) {
				DebugMsg.i(
						TAG,
						"isChangedWifiTo3g:isShow3gPopup() && !app.isShowOnce3gPopupTemp()");
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	// ITempImageListener
	public void tempImageDownloaded(ImageRequest request) {
		DebugMsg.v(TAG, "imageDownloaded()");
		String id = request.getId();
		int position = request.getPosition();
		int totalPosition = request.getImageCount();
		int sequence = request.getSequence();

		DebugMsg.v(TAG, "step1");
		showNotificationDownloaded(request);
		DebugMsg.v(TAG, "step2");
		if (position == totalPosition - 1) {
			boolean isChanged = isChangedWifiTo3g();
			DebugMsg.i(TAG, "isChangedWifiTo3g:" + isChanged);
			if (isChanged) {
				DebugMsg.i(TAG, "isChanged:" + isChanged);
				downloadStatus = DOWNLOAD_STATUS_FAILED_NETWORK_3G_CHANGED;
				// Passes sequence + 1 because showNotificationComplete reports the failed range as
				// ending one before the sequence it gets, so the range ends at the sequence that
				// just finished.
				handleDownloadFailed(id, sequence + 1);
				handleNetwork3gChanged(request);
			} else {
				DebugMsg.v(TAG, "step3");
				
				// Fetches the next episode's thumbnail ahead of time. When sequence has reached
				// endSequence, no further entry is queued here.
				requestContentThumbnail(id, sequence + 1);
				DebugMsg.v(TAG, "step4");
				if (sequence < endSequence) {
					DebugMsg.v(TAG, "step5");
					startTemparoryToonImages(id);
					DebugMsg.v(TAG, "step6");
				}
			}
		}
	}

	/**
	 * Clears the once-per-run 3G popup flag, posts the result notification and releases the wake
	 * lock and receiver. Requests still in the controller are left alone.
	 */
	public void tempImageDownloadComplete(ImageRequest request) {
		DebugMsg.v(TAG, "imageDownloadComplete()");
		String id = request.getId();
		int sequence = request.getSequence();

		ToonApplication.getInstance().setShowOnce3gPopupTemp(false);
		showNotificationComplete(id, sequence);
		releaseLocalData();
	}

	public void tempImageDownloadFailed(ImageRequest request) {
		DebugMsg.v(TAG, "imageDownloadFailed()");
		String id = request.getId();
		int sequence = request.getSequence();
		handleDownloadFailed(id, sequence);
	}

	/**
	 * The notification is posted before the controller is cancelled, and it reads downloadStatus,
	 * so callers must set the status before calling this. After that the temporary content for id
	 * from sequence is deleted and local resources are released.
	 */
	public void handleDownloadFailed(String id, int sequence) {
		DebugMsg.i(TAG, "handleDownloadFailed:" + id + "," + sequence);
		ToonApplication.getInstance().setShowOnce3gPopupTemp(false);
		showNotificationComplete(id, sequence);
		// Cancel and exit use cancel(ReqType.STATE_PAUSED). Every other status uses
		// cancel(ReqType.STATE_CANCELED).
		if (downloadStatus == DOWNLOAD_STATUS_CANCEL
				|| downloadStatus == DOWNLOAD_STATUS_EXIT) {
			networkConteroller.cancel(ReqType.STATE_PAUSED);
			DebugMsg.i(TAG, "handleDownloadFailed:ReqType.STATE_PAUSED");
		} else {
			networkConteroller.cancel(ReqType.STATE_CANCELED);
			DebugMsg.i(TAG, "handleDownloadFailed:ReqType.STATE_CANCELED");
		}
		DataController.getInstance().deleteTemporaryContentList(id, sequence,
				true);
		releaseLocalData();
	}
	
	
	/**
	 * Does nothing when no sync object exists. Adding the service again has no effect because
	 * addImageDownloadListener skips entries already in the list.
	 */
	private void addDownloadListener() {
		if (downloadListenerSync != null) {
			synchronized (downloadListenerSync) {
				downloadListenerSync.addImageDownloadListener(this);
			}
		}
	}

	public void enqueueNetworkController(Request request, int priority) {
		DebugMsg.i(TAG, "enqueueNetworkController:" + request.getUrl());
		if (networkConteroller != null) {
			// The state is reset to ReqType.STATE_NONE before every enqueue. If no controller
			// exists yet, the request is silently dropped.
			request.setState(ReqType.STATE_NONE);
			networkConteroller.enqueue(request, priority);
		}
	}

	/**
	 * sequence_index is post-incremented, so the entry counts as taken even when queuing stops
	 * early. For example, with entries of 10 and 8 images, the second entry's requests get total
	 * positions 10 to 17 and positions 0 to 7.
	 */
	private void startTemparoryToonImages(String id) {
		DebugMsg.i(TAG, "sequence_index : " + sequence_index);
		ToonContentListItem item = GlobalDownloadContentList
				.get(sequence_index++);
		ArrayList<ToonImage> images = item.getImages();
		currentSequence = item.getSequence();
		for (int j = 0; j < images.size(); j++) {
			try {
				ToonImage image = images.get(j);
				URL url = new URL(image.getUrl());
				DebugMsg.i(TAG, "id:" + id);
				DebugMsg.i(TAG, "sequence:" + currentSequence);
				DebugMsg.i(TAG, "position:" + j);
				DebugMsg.i(TAG, "totalPosition:" + totalPosition);
				DebugMsg.i(TAG, "url:" + url.toString());
				// Cancel or screen-off stops queuing the rest of this entry. Requests already
				// enqueued stay in the controller.
				if (downloadStatus == DOWNLOAD_STATUS_CANCEL
						|| downloadStatus == DOWNLOAD_STATUS_FAILED_SCREEN_OFF) {
					break;
				}
				ImageRequest request = new ImageRequest(id, currentSequence,
						totalPosition++, j, images.size(), image.getFileSize(),
						image.getWidth(), image.getHeight(), url,
						ToonImageBackground.getInstance());

				enqueueNetworkController(request, priority);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	private void showNotificationDownloaded(ImageRequest request) {
		DebugMsg.i(TAG, "showNotificationDownloaded()");
		String id = request.getId();
		int downloadedPosition = request.getTotalPosition();
		// Integer division, counting from one. For example, total position 4 out of 40 images
		// gives 5 * 100 / 40 = 12 percent. The value is raised to at least 1 so the bar never
		// shows empty.
		int progress = ((downloadedPosition + 1) * 100 / totalImageCount);
		if (progress < 1) {
			progress = 1;
		}

		String ticker = null;

		DebugMsg.i(TAG, "step1");
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_status);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so each update
		// replaces the toonId extra.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, ToonDownloadActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("toonId", id),
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (updatingIcons.length <= updatingIconIndex) {
			updatingIconIndex = 0;
		}

		DebugMsg.i(TAG, "step2");
		contentView.setImageViewResource(R.id.status_icon,
				updatingIcons[updatingIconIndex]);
		if (title != null) {
			String title_s = title + String.format(getResources().getString(R.string.noti_sequence_range), beginSequence, endSequence);
			
			contentView.setTextViewText(R.id.status_title, title_s);
			ticker = title_s + context.getResources().getString(R.string.noti_download_progress);
		}
		DebugMsg.i(TAG, "step3");
		contentView.setProgressBar(R.id.status_progress, 100, progress, false);
		String progress_s = progress + "%";
		contentView.setTextViewText(R.id.percentage, progress_s);
		Notification notification = new Notification(
				updatingIcons[updatingIconIndex], ticker,
				System.currentTimeMillis());
		notification.contentIntent = contentIntent;
		notification.contentView = contentView;
		// The ongoing flag keeps the progress notification from being dismissed by the user.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		DebugMsg.i(TAG, "step4");
		updatingIconIndex ++;
		
		try {
			DebugMsg.v(TAG, "notificationManager.notify : "+NOTI_ONGOING_ID);
			notificationManager.notify(NOTI_ONGOING_ID, notification);
		} catch(Exception e) {
			e.printStackTrace();
		}
		DebugMsg.i(TAG, "step5");
	}

	/**
	 * Cancels the progress notification, then posts a result notification that auto-cancels when
	 * tapped and opens MainActivity with the DisplayTempSaveList extra. A null id skips posting,
	 * and failures while posting are printed.
	 */
	private void showNotificationComplete(String id, int sequence) {
		int icon = 0;
		String notiType = null;
		String title = this.title;

		
		DebugMsg.i(TAG, "showNotificationComplete:" + id + "," + sequence);
		notificationManager.cancel(NOTI_ONGOING_ID);
		DebugMsg.i(TAG, "cancel:" + NOTI_ONGOING_ID);
		// On success, the range runs from beginSequence to the given sequence.
		if (downloadStatus == ToonImageService.DOWNLOAD_STATUS_COMPLETE) {
			icon = R.drawable.indicator_noti_complete;
			notiType = context.getResources().getString(
					R.string.noti_download_complete);
			int completeSequence = sequence;
			title += "("
					+ getResources().getString(R.string.jae)
					+ " "
					+ beginSequence
					+ getResources().getString(R.string.hoe)
					+ " ~ "
					+ getResources().getString(R.string.jae)
					+ " "
					+ completeSequence
					+ getResources().getString(R.string.hoe) + ")";
		} else {
			icon = R.drawable.indicator_noti_failure;
			notiType = context.getResources().getString(
					R.string.noti_download_fail);

			// On failure, the range ends one before the given sequence and is shown only when
			// something was finished. For example, with begin 3 and sequence 6 it shows 3 to 5,
			// while with sequence 3 it shows the bare title.
			int failedSequence = sequence - 1;
			if (sequence > beginSequence) {
				title += "("
						+ getResources().getString(R.string.jae)
						+ " "
						+ beginSequence
						+ getResources().getString(R.string.hoe)
						+ " ~ "
						+ getResources().getString(R.string.jae)
						+ " "
						+ failedSequence
						+ getResources().getString(R.string.hoe) + ")";
			}
		}

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("run", "DisplayTempSaveList");
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String notificationText = title + notiType;
		Notification notification = new Notification(icon, notificationText,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this, title, notiType, pendingIntent);

		DebugMsg.i(TAG, "notify:" + id);
		if (id != null) {
			try {
				notificationManager.notify(Integer.valueOf(id), notification);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	public static int getImageDownloadStatus() {
		return downloadStatus;
	}

	/**
	 * Only stores the value. Callers that stop a download still have to call handleDownloadFailed
	 * or cancelDownloadRequest.
	 */
	public static void setImageDownloadStatus(int downloadStatus) {
		DebugMsg.i(TAG, "setImageDownloadStatus(" + downloadStatus + ")");
		ToonImageService.downloadStatus = downloadStatus;
	}

	public int getTotalImageCount() {
		return totalImageCount;
	}

	public static void setServiceListener(
			IToonImageServiceListener serviceListener) {
		ToonImageService.listener = serviceListener;
	}

	/**
	 * Posts to the UI thread and checks thumbListener again inside run, because teardown can null
	 * it between posting and running.
	 */
	private void postContentThumbnailListener(
			final ContentThumbnailRequest request) {
		if (thumbListener != null) {
			ToonApplication app = ToonApplication.getInstance();
			if (app != null) {
				Handler uiHandler = app.getUiHandler();
				uiHandler.post(new Runnable() {
					public void run() {
						if (thumbListener != null) {
							thumbListener.thumbnailDownloaded(request);
						}
					}
				});
			}
		}
	}

	/**
	 * A null id or negative sequence is ignored. A cached bitmap is delivered straight to
	 * thumbListener. Without a cache hit, or without a listener, the thumbnail is fetched at high
	 * priority with this service as callback, and an unknown sequence or any exception just drops
	 * the request.
	 */
	public void requestContentThumbnail(String id, int sequence) {
		DebugMsg.v(TAG, "requestContentThumbnail()");
		if (id == null || sequence < 0) {
			return;
		}

		DebugMsg.v(TAG, "step1");
		String filePath = thumbnail.findCachedBitmap(id, sequence);
		if (filePath == null || thumbListener == null) {
			DebugMsg.v(TAG, "step2");
			try {
				ToonContentListItem item = GlobalDownloadContentList
						.getBySequence(sequence);
				if (item == null) {
					return;
				}
				ContentThumbnailRequest request = new ContentThumbnailRequest(
						id, sequence, sequence, new URL(
								item.getThumbnailURL()), thumbnail,
						this);
				enqueueNetworkController(request, ReqType.PRIORITY_HIGH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			DebugMsg.v(TAG, "step3");
		} else {
			ContentThumbnailRequest request = new ContentThumbnailRequest(id,
					sequence, sequence, null, thumbnail, thumbListener);
			postContentThumbnailListener(request);
		}
	}

	/**
	 * Gives the index of the entry being downloaded, since sequence_index already points at the
	 * next one. Before any entry is taken, it returns 0.
	 */
	public int getCurrentSequenceIndex() {
		if (sequence_index == 0) {
			return 0;
		}
		return sequence_index - 1;
	}

	public int getCurrentSequence() {
		return currentSequence;
	}

	public String getCurrentId() {
		return id;
	}

	/**
	 * Cancels queued requests only. Status, notifications, wake lock and receiver are left as they
	 * are.
	 */
	public void cancelDownloadRequest() {
		if (networkConteroller != null) {
			networkConteroller.cancel(ReqType.STATE_CANCELED);
			DebugMsg.i(TAG, "cancelDownloadRequest:ReqType.STATE_CANCELED");
		}
	}

	public void thumbnailDownloaded(ThumbnailRequest request) {
		// The cast holds for the requests this service creates in requestContentThumbnail, which
		// are all ContentThumbnailRequest. Any other type would throw ClassCastException.
		postContentThumbnailListener((ContentThumbnailRequest) request);
	}

	public void thumbnailDownloadFailed(final ThumbnailRequest request) {
		DebugMsg.v(TAG, "thumbnailDownloadFailed()");
		ContentThumbnailRequest ctRequest = (ContentThumbnailRequest) request;
		String id = ctRequest.getId();
		int sequence = ctRequest.getSequence();
		// A thumbnail failure after the download has left the processing state also posts the
		// result notification for that sequence.
		if (downloadStatus != DOWNLOAD_STATUS_PROCESSED) {
			showNotificationComplete(id, sequence);
		}
		if (thumbListener != null) {
			DebugMsg.v(TAG, "step1");
			ToonApplication app = ToonApplication.getInstance();
			if (app != null) {
				Handler uiHandler = app.getUiHandler();
				uiHandler.post(new Runnable() {
					public void run() {
						DebugMsg.v(TAG, "step2");
						if (thumbListener != null) {
							thumbListener.thumbnailDownloadFailed(request);
						}
						DebugMsg.v(TAG, "step3");
					}
				});
			}
		}
	}

	/**
	 * Nulls the lock after releasing it, so registerLock creates and acquires a fresh one on the
	 * next run.
	 */
	private void releaseLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	/**
	 * A full wake lock keeps the screen and CPU on while images are fetched. It is created only
	 * when none is stored, so repeated starts do not stack acquisitions.
	 */
	private void registerLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					"wakelock");
			wakeLock.acquire();
		}
	}

	/**
	 * Holds the shared list of image download listeners. Callers lock this object first and then
	 * the list, as addDownloadListener and handleNetwork3gChanged do.
	 */
	public static class DownloadListenerSync {
		private ArrayList<ITempImageListener> imageDownloadListener = null;

		/**
		 * Returns the live list itself, not a copy, so callers that iterate over it must hold its
		 * lock.
		 */
		public ArrayList<ITempImageListener> getImageDownloadListenerList() {
			ArrayList<ITempImageListener> list = null;
			if (imageDownloadListener == null) {
				return imageDownloadListener;
			} else {
				synchronized (imageDownloadListener) {
					list = imageDownloadListener;
				}
			}
			return list;
		}

		/**
		 * The list is created on first use. A listener that is already present, compared with
		 * equals, is not added again.
		 */
		public void addImageDownloadListener(ITempImageListener dl) {
			if (imageDownloadListener == null) {
				imageDownloadListener = new ArrayList<ITempImageListener>();
			}
			DebugMsg.v(TAG, "addImageDownloadListener:" + dl);
			synchronized (imageDownloadListener) {
				if (imageDownloadListener.contains(dl)) {
					DebugMsg.v(TAG, "imageDownloadListener.contains already");
				} else {
					imageDownloadListener.add(dl);
				}
			}
		}

		/**
		 * Returns false when the list was never created or the listener is not in it.
		 */
		public boolean removeImageDownloadListener(ITempImageListener dl) {
			if (imageDownloadListener == null) {
				return false;
			}
			DebugMsg.i(TAG, "removeDownloadListener:" + dl);
			boolean result = false;
			synchronized (imageDownloadListener) {
				result = imageDownloadListener.remove(dl);
			}
			return result;
		}
	}
}
