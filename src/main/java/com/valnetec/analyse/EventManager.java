/*
 * Processes event messages on the handler thread. Each event goes to direct upload, to in-memory
 * pairing of begin and end, or to one of two file caches split by priority; cache files that grow
 * full or old are queued with EventUploader. Message 0 runs start-up work, which re-queues
 * leftover files and deletes stale low-priority ones. Message 2 stores again an event whose upload
 * failed, and message 3 runs the pending upload. uploadDelay and uploadPending are guarded by the
 * instance lock.
 */
package com.valnetec.analyse;

import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EventManager {
	
	private static EventManager instance = null;
	
	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}
	
	private EventCache highStorage = null;
	
	private EventCache lowStorage = null;
	
	/**
	 * Keyed by event id, so a second begin with the same id replaces the first, and at most one
	 * pending begin exists per id.
	 */
	private Map<String, AnalyseEvent> beginEvents = new HashMap<String, AnalyseEvent>();
	
	/**
	 * Millisecond times at which the current low and high cache files were started; saveEvent
	 * measures a file's age from them.
	 */
	private long lastLowUpload = 0;
	
	private long lastHighUpload = 0;
	
	private boolean uploadPending = false;
	
	private long uploadDelay = 0;
	
	private boolean uploadImmediately = false;
	
	/**
	 * Records the delay under the lock, then queues an UploadTask created with 3 that carries it.
	 */
	public final void scheduleUpload(long delay) {
		synchronized (this) {
			uploadDelay = delay;
		}
		UploadTask msg = new UploadTask(3);
		msg.setDelay(uploadDelay);
		AnalyseExecutor.execute(msg);
	}
	
	public final void processMessage(Message msg) {
		switch (msg.what) {
		case 1: // log event
			AnalyseEvent event = (AnalyseEvent) msg.obj;
			if (event.isBegin) {
				AnalyseEvent deleteEvent = beginEvents.get(event.eventId);
				if (deleteEvent != null) {
					beginEvents.remove(event.eventId);
				}
				beginEvents.put(event.eventId, event);
				return;
			} else if (event.isEnd) {
				AnalyseEvent beginEvent = beginEvents.get(event.eventId);
				if (beginEvent == null) {
					break;
				}
				// Timestamps are in seconds, so a begin at 1000 and an end at 1012 give the stored
				// begin event a duration of 12. The begin event, not the end, continues onward.
				beginEvent.duration = event.timestamp - beginEvent.timestamp;
				event = beginEvent;
				beginEvents.remove(event.eventId);
			}
			// arg1 of 0 permits direct upload. With the immediate flag set, any network type other
			// than "none" qualifies; otherwise only Wi-Fi does. Every other event goes to the
			// cache.
			if (msg.arg1 == 0 && uploadImmediately) {
				String networkTyp = NetworkState.getNetworkType();
				if (networkTyp != "none") {
					Logger.debug("upload event directly");
					EventUploader.uploadEvent(event);
					break;
				}
			}
			
			if(msg.arg1 == 0 && NetworkState.getNetworkType() == "wifi"){
				  Logger.debug("upload event directly");
				  EventUploader.uploadEvent(event);
				  break;
			  }
			saveEvent(event);
			break;
		case 2: // upload failed
			Logger.debug("event upload failed, save it");
			saveEvent((AnalyseEvent) msg.obj);
			break;
		case 3: // pending upload
			Logger.debug("execute upload message");
			synchronized (this) {
				uploadPending = false;
				uploadDelay = 0;
			}
			EventUploader.uploadPending();
			break;
		case 0: // thread init
			// The meta-data value is compared in lower case, so "TRUE" also turns on immediate
			// upload; nothing in this class turns it off again.
			String uploadimm = AnalyseManager.readMetaData(AppContext.getContext(), "coco_uploadimm");
			if (uploadimm != null && uploadimm.toLowerCase().equals("true")) {
				uploadImmediately = true;
			}
            Logger.debug("Execute thread init");
            
            AnalyseConfig.refresh();
            
            List<String> hItemList = new ArrayList<String>();
			// All high-priority files are queued whatever their age, while the low-priority ones
			// below are checked for age first.
			getHighStorage().collectFiles(hItemList);
			for (int i = 0; i < hItemList.size(); i++) {
				EventUploader.queueFile(hItemList.get(i), true);
			}
			
			List<String> lItemList = new ArrayList<String>();
			getLowStorage().collectFiles(lItemList);
			long tnow = System.currentTimeMillis();
			for (int i = 0; i < lItemList.size(); i++) {
				// The name after the last slash must parse as a millisecond timestamp, and a name
				// that does not is deleted. With the default discard age of 604800 seconds, a file
				// written eight days earlier has an interval of 691200 and is deleted.
				String filename = lItemList.get(i).substring(lItemList.get(i).lastIndexOf("/") + 1);
				long timestamp = 0;
				try {
					timestamp = Long.parseLong(filename);
				} catch (Exception e) {
					Logger.debug("file error ：" + lItemList.get(i));
					FileUploadListener.deleteFile(lItemList.get(i));
					continue;
				}
				long interval = (tnow - timestamp) / 1000;
				if ( interval > AnalyseConfig.getDiscardAge()) {
					Logger.debug("file " + lItemList.get(i) + " need to discard");
					FileUploadListener.deleteFile(lItemList.get(i));
				} else {
					EventUploader.queueFile(lItemList.get(i), false);
				}
			}
			break;
		}
	}
	
	private EventCache getHighStorage() {
		if (highStorage == null) {
			highStorage = new EventCache("h");
		}
		return highStorage;
	}
	
	private EventCache getLowStorage() {
		if (lowStorage == null) {
			lowStorage = new EventCache("l");
		}
		return lowStorage;
	}

	/**
	 * Picks the cache and its start time by priority. When the cache reports its file missing, the
	 * start time is reset to now, so a new file's age counts from its first event.
	 */
	private void saveEvent(AnalyseEvent event) {
		EventCache storage = null;
		long notifyUpload = 0;
		if (event.highLevel) {
			storage = getHighStorage();
			notifyUpload = lastHighUpload;
		} else {
			storage = getLowStorage();
			notifyUpload = lastLowUpload;
		}
		if (storage == null) {
			Logger.error("failed to get storage");
			return;
		}
		if (storage.isMissing()) {
			notifyUpload = System.currentTimeMillis();
			if (event.highLevel) {
				lastHighUpload = notifyUpload;
			} else {
				lastLowUpload = notifyUpload;
			}
		}
		String file = storage.getFilePath();
		Logger.debug("storage event " + event.eventId + " to file " + file);
		storage.saveEvent(event);
		// A file is queued once it reaches the size limit or has been open longer than the
		// interval. With the defaults of 10240 and 300 seconds, a file started 301 seconds ago is
		// queued even if it is small. The path captured before renewFilePath is the one queued, so
		// the next event starts a fresh file.
		if (storage.getFileSize() >= AnalyseConfig.getSizeLimit()
				|| System.currentTimeMillis() - notifyUpload > 1000 * AnalyseConfig.getInterval()) {
			storage.renewFilePath();
			Logger.debug("storage " + file + " need upload");
			EventUploader.queueFile(file, event.highLevel);
		}
	}
}
