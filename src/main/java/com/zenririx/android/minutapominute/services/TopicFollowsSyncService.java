/*
 * Keeps the logged-in user's server-side topic follows and the locally stored notification topics
 * and followed-topic history in step, as a background service started by loadFollowsIfNeeded or
 * forceLoadFollows. handleLoad runs a one-time first sync that pushes local topics the server
 * lacks, then the main sync. The main sync drops local topics the server lacks, adopts server
 * follows and their levels locally, and re-sends follows that have no level. It then checks each
 * local topic against the content service and unfollows topics reported as no longer existing.
 * Every request uses Retrofit's synchronous execute(), so the steps run strictly one after
 * another. A successful sync's response is posted to the main thread through
 * BaseApplication.postOnMain.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.FollowsCaller;
import com.zenririx.android.minutapominute.callers.MpmServiceCaller;
import com.zenririx.android.minutapominute.models.NotificationData;
import com.zenririx.android.minutapominute.models.item.AuthorTagCategory;
import com.zenririx.android.minutapominute.utils.NetworkingUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import retrofit2.Response;

public class TopicFollowsSyncService extends BaseIntentService<TopicFollowsSyncService.TopicSyncResponse>
{

	public static final int TOPIC_INVALID_REMOVE_INTERVAL_IN_DAYS = 14;

	/**
	 * One day in milliseconds (1000*60*60*24 = 86,400,000), compared in loadFollowsIfNeeded
	 * against the time since the last successful load.
	 */
	public static final int LOAD_INTERVAL = 1000 * 60 * 60 * 24;

	public TopicFollowsSyncService()
	{
		super("TopicFollowsSyncService", TopicSyncResponse.class);
	}

	@Override
	public void initParams(Intent intent)
	{

	}

	@Override
	public void handleLoad() throws Exception
	{
		// One caller is shared by the first sync, the main sync, the level resend and the
		// unexisting-topic removal.
		FollowsCaller caller = BaseApplication.getInstance().getRestAdapters().getFollowRestAdapter().create(FollowsCaller.class);
		TopicSyncResponse response = new TopicSyncResponse();
		if (BaseApplication.getInstance().getAppData().isUserLoggedIn())
		{
			// The first sync must run before the main sync, because the main sync deletes local
			// topics the server does not list; run the other way round, local topics not yet
			// pushed would be lost.
			if(!BaseApplication.getInstance().getAppData().getLoggedUser().isFirstTopicFollowSyncDone()){
				response = startFirstSync(caller);
				// A null result means the follow list could not be loaded, so the main sync is
				// skipped and response stays null, which also skips the timestamp update and the
				// post below.
				if(response != null)
					response = startMainSync(caller);
			}else
				response = startMainSync(caller);

			// Login is checked again after the network calls; the timestamp is stored per logged
			// user and read by loadFollowsIfNeeded.
			if(response != null && BaseApplication.getInstance().isUserLoggedIn()) {
				BaseApplication.getInstance().getAppData().getLoggedUser().setLastFollowsLoadTimestamp(new Date().getTime(), this);

				//disable waiting for sync topic
				BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = false;
			}
		}

		// Runs even when no user is logged in; in that case invalid topics are only removed
		// locally.
		removeUnexistingTopicsIfNeeded(caller);

		if(response != null)
			BaseApplication.postOnMain(response);
	}

	@Override
	public TopicSyncResponse getResponseObject(Exception e)
	{
		return new TopicSyncResponse(e);
	}

	@Override
	public void modifyResponseObject(TopicSyncResponse response)
	{

	}

	/**
	 * Fetches the follow list synchronously with the user's bearer token; a non-success response
	 * goes to handleServerError and yields null, which every caller treats as "stop this sync
	 * step", while an IOException propagates up to handleLoad.
	 */
	private TopicSyncResponse loadFollows(FollowsCaller caller) throws IOException{
		Response<TopicSyncResponse> response = caller.getFollows("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token, "mpmapp").execute();
		if(response.isSuccessful()){
			return response.body();
		}
		else
		{
			handleServerError(response);
			return null;
		}
	}

	/** pushes local topics missing on the server; marked done per logged user once every follow succeeded */
	private TopicSyncResponse startFirstSync(FollowsCaller caller) throws IOException{

		Set<String> notiTopicIds =  BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();
		Set<String> historyTopicIds = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();

		TopicSyncResponse response =loadFollows(caller);
		if(response != null)
		{
			boolean allWentFine = true;

			//step 1 find info about what we need to resync

			List<String> topicsToFollow = new ArrayList<>();

			// Topics come from both the notification set and the history set; a topic in both that
			// the server lacks is added twice and so followed twice.
			for (String topicId : notiTopicIds)
			{
				boolean existAsFollow = false;
				// The inner loop does not stop at a match, so each check walks the whole follow
				// list.
				for (Follow follow : response.follows)
				{
					if (follow.getTopicWithoutPrefix().equals(topicId))
					{
						existAsFollow = true;
					}
				}
				if (!existAsFollow)
				{
					topicsToFollow.add(topicId);
				}
			}

			for (String topicId : historyTopicIds)
			{
				boolean existAsFollow = false;
				for (Follow follow : response.follows)
				{
					if (follow.getTopicWithoutPrefix().equals(topicId))
					{
						existAsFollow = true;
					}
				}
				if (!existAsFollow)
				{
					topicsToFollow.add(topicId);
				}
			}

			//step 2 resync
			for (String topic : topicsToFollow)
			{
				// A topic with no stored level is sent with NOTIFICATION_TAG_NONE; the level goes
				// as a string and the topic gets the "tag." prefix, so topic "123" is sent as
				// "tag.123".
				Integer level = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topic);
				if(level ==null){
					level = NotificationData.NOTIFICATION_TAG_NONE;
				}
				Log.e("syncTest","startFirstSync add topic level "+level);
				Response<?> result = caller.follow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token, ""+level, Follow.TAG_PREFIX+topic, "mpmapp").execute();
				// A failed follow does not stop the remaining ones; it only prevents marking the
				// sync done, so the whole first sync repeats on the next run.
				if(!result.isSuccessful())
				{
					//some error - not nice
					allWentFine = false;
				}
			}

			if(allWentFine)
			{
				BaseApplication.getInstance().getAppData().getLoggedUser().saveFirstTopicFollowSyncDone(this);
			}

		}

		// Returns the list loaded before pushing, so it does not contain the follows just created;
		// startMainSync loads a fresh list.
		return response;
	}


	private TopicSyncResponse startMainSync(FollowsCaller caller) throws IOException
	{
		Set<String> notiTopicIds =  BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();

		TopicSyncResponse response =loadFollows(caller);
		if(response != null)
		{
			//level check for old follows resync
			boolean levelResync = false;

			//step 1 find info about what we need to resync
			List<String> topicsToRemove = new ArrayList<>();

			boolean existAsFollow;
			for (String topicId : notiTopicIds)
			{
				existAsFollow = false;
				for (Follow follow : response.follows)
				{
					if (follow.getTopicWithoutPrefix().equals(topicId))
					{
						existAsFollow = true;

					}
					// This is only checked inside the loop over local notification topics, so with
					// no local topics the flag stays false.
					if(follow.level == null){
						levelResync = true;
					}
				}
				// A local topic missing on the server is treated as unfollowed elsewhere and
				// removed locally.
				if (!existAsFollow)
				{
					topicsToRemove.add(topicId);
				}
			}

			//find and remove unfollow topics from history
			Set<String> historicTopicIds = BaseApplication.getInstance().getSharedPrefsData().getHistoricalFollowedTopics();
			for (String topicId : historicTopicIds)
			{
				existAsFollow = false;
				for (Follow follow : response.follows)
				{
					if (follow.getTopicWithoutPrefix().equals(topicId))
					{
						existAsFollow = true;
					}
				}
				if (!existAsFollow)
				{
					topicsToRemove.add(topicId);
				}
			}

			//step 2 resync
			for (String topic : topicsToRemove)
			{
				// Each collected topic is removed from both the notification data and the history,
				// whichever set it came from.
				BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topic);
				BaseApplication.getInstance().getSharedPrefsData().deleteFollowedTopicFromHistory(topic);
				Log.e("syncTest","removeTopic and deleteFollowedTopicFromHistory");
			}


			//now we need to check if user didnt get firebase follow
			//which were not initialized as follow to us
			List<Follow> follsToAdd = new ArrayList<>();

			for (Follow follow : response.follows)
			{
				boolean existAsNotiTopic = false;

				for (String topicId : notiTopicIds)
				{
					if (follow.getTopicWithoutPrefix().equals(topicId))
					{
						//same level or no level at all
						Integer existingTopicNotLevel = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicId);
						// A server follow counts as known only when it has no level or its level
						// equals the local value; if the levels differ it is re-added below, so
						// the server level overwrites the local one.
						if( follow.level == null || follow.getLevel()==existingTopicNotLevel){
							existAsNotiTopic = true;
						}
					}
				}
				if (!existAsNotiTopic)
				{
					follsToAdd.add(follow);
				}
			}

			for(Follow f : follsToAdd){
				int level = -1;

				// Only the three known levels are taken over; a null, unparseable or other level
				// leaves -1 and falls through to the VYBER default below.
				if(f.getLevel()== NotificationData.NOTIFICATION_TAG_NONE || f.getLevel() ==NotificationData.NOTIFICATION_TAG_VYBER || f.getLevel() == NotificationData.NOTIFICATION_TAG_ALL){
					try
					{
						level = f.getLevel();
					}catch (Exception e){
						FirebaseCrashlytics.getInstance().recordException(e);
					}
				}

				//if level is 0 we should store topic->history
				if(level == NotificationData.NOTIFICATION_TAG_NONE){
					BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(f.getTopicWithoutPrefix());
					BaseApplication.getInstance().getSharedPrefsData().addFollowedTopicToHistory(f.getTopicWithoutPrefix());
					Log.e("syncTest","add Topic to history");
				}else{
					//default level when the follow has no known level
					if(level <0 ){
						level = NotificationData.NOTIFICATION_TAG_VYBER;
					}
					BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().addTopic(f.getTopicWithoutPrefix(), level);
					Log.e("syncTest","add Topic with level "+level);
				}
			}

			//resync levels of old follows on server
			if(levelResync){
				// This reloads the follow list and re-sends every follow whose server level is
				// null, using the locally stored level.
				updateLevelForFollows(caller);
			}
		}

		return response;
	}

	//checking topics on mpm if they are no longer valid (removed on mpm side) - topic was deleted = unfollow on server too
	//only when the sync interval has passed, only if connection
	private void removeUnexistingTopicsIfNeeded(FollowsCaller caller){
		// The check needs a connection and the interval decided by
		// shouldLaunchSyncUnextistingTopicsRemove; the timestamp is saved before any request, so a
		// failure part-way through is not retried until the next interval.
		if(NetworkingUtils.isConnected(this ))
		{
			if (BaseApplication.getInstance().getSharedPrefsData().shouldLaunchSyncUnextistingTopicsRemove())
			{
				try
				{
					BaseApplication.getInstance().getSharedPrefsData().setSyncUnextistingTopicsRemoveTimestamp(Calendar.getInstance().getTimeInMillis());

					Set<String> topics = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getMpmTopicIDs();

					MpmServiceCaller mpmCaller = BaseApplication.getInstance().getRestAdapters().getNewRestAdapter().create(MpmServiceCaller.class);

					List<String> unextistingTopics = new ArrayList<>();

					for (String t : topics)
					{
						boolean valid = true;
						try
						{


							// For each local topic the content service is asked for that topic; on
							// success its "meta" object refreshes the stored tag data in Realm.
							Response response = mpmCaller.getTopic(t).execute();
							if (response.isSuccessful())
							{
								JSONObject object = getJSONObjectResponse(response);

								JSONObject jsonData = object.getJSONObject("meta");

								getRealm().beginTransaction();
								AuthorTagCategory.parseJsonResponseAndSaveToRealm(jsonData, getRealm(), "tag");
								getRealm().commitTransaction();
							}
							else
							{
								// Only an error response recognised as an unexisting tag marks the
								// topic invalid; other server errors and exceptions keep it.
								TopicSyncResponse errorResponse = getServerErrorObject(response);
								if (errorResponse != null && errorResponse.isUnExistingTag())
								{
									valid = false;
								}
							}
						}
						catch (Exception e)
						{
							//parsing failed - drop the unfinished transaction
							if(getRealm().isInTransaction())
							{
								// An exception after beginTransaction leaves the transaction open;
								// cancelling it lets the next topic begin a new one.
								getRealm().cancelTransaction();
							}
						}

						if (!valid)
						{
							unextistingTopics.add(t);
						}

					}


					for (String topic : unextistingTopics)
					{
						// A logged-in user's topic is removed locally only after the server
						// confirms the unfollow with isOk; without a login it is removed locally
						// only.
						if (BaseApplication.getInstance().getAppData().isUserLoggedIn())
						{
							Response<TopicFollowUnfollowService.FollowResponse> result = caller.unfollow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token, Follow.TAG_PREFIX+topic, "mpmapp").execute();

							if (result.isSuccessful())
							{
								TopicFollowUnfollowService.FollowResponse response = result.body();
								if (response != null)
								{
									if (response.isOk())
									{
										BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topic);
									}
								}
							}
						}
						else
						{
							BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeTopic(topic);
						}
					}
				}
				catch(Exception e){
					// Any exception here ends the rest of the removal pass.
					e.printStackTrace();
				}
			}
		}
	}

	private void updateLevelForFollows(FollowsCaller caller) throws IOException{
		TopicSyncResponse response = loadFollows(caller);
		if(response == null)
			return;
		for(Follow follow : response.follows){
			if(follow.level == null){

				String topicName = follow.getTopicWithoutPrefix();

				Integer level = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getTopicNotificationValue(topicName);

				caller.follow("Bearer " + BaseApplication.getInstance().getAppData().getLoggedUser().token,""+ level, Follow.TAG_PREFIX+topicName, "mpmapp").execute();
			}
		}
	}

	public static void loadFollowsIfNeeded(Context c){
		if (BaseApplication.getInstance().getAppData().isUserLoggedIn())
		{
			Long lastFollowsTimestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getLastFollowsLoadTimestamp(c);
			long currentTimestamp = new Date().getTime();

			// A reload starts when the flag is set, when no load was recorded, or when a day has
			// passed, e.g. last load at T and now T+86,400,000 ms.
			if (BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded || lastFollowsTimestamp == null || currentTimestamp - lastFollowsTimestamp >= LOAD_INTERVAL)
			{
				forceLoadFollows(c);
			}
		}
	}

	public static void forceLoadFollows(Context c){

		if (BaseApplication.getInstance().getAppData().isUserLoggedIn())
		{

			try
			{
				Intent i = new Intent(c, TopicFollowsSyncService.class);
				// Any exception from starting the service is dropped, so that sync simply does not
				// run.
				c.startService(i);
			}catch (Exception e){

			}

		}

	}

	public static class TopicSyncResponse extends BaseResponse
	{
		/**
		 * Filled from the server's JSON; the sync loops iterate it without a null check.
		 */
		public List<Follow> follows;

		public TopicSyncResponse(Exception error)
		{
			super(error);
		}

		public TopicSyncResponse(){

		}

	}

	public class Follow{
		private static final String TAG_PREFIX = "tag.";

		public String topic;
		public String level;
		public String created_at;
		public String device_id;
		public String source;

		/**
		 * topic may come with or without prefix
		 * @return topic without prefix
		 */
		public String getTopicWithoutPrefix(){
			// replace removes every "tag." occurrence, not just a leading one; "tag.123" gives
			// "123" and "123" stays "123".
			return topic.replace(TAG_PREFIX,"");
		}

		/**
		 * Returns -1 for a missing or non-numeric level, e.g. "abc" gives -1 after the exception
		 * is reported to Crashlytics.
		 */
		public int getLevel(){
			if(level == null) {
				return -1;
			}
			try
			{
				return Integer.valueOf(level);
			}catch (Exception e){
				FirebaseCrashlytics.getInstance().recordException(e);
				return -1;
			}
		}
	}
}
