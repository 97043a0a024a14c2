/*
 * Loads a YouTube video's title and stores it in Realm together with the video's URL and id.
 * loadYoutubeVideo packs the id and URL into intent extras, and initParams reads them back into
 * fields that handleLoad uses. handleLoad requests the video by its URL. On success it saves the
 * title when one is present and posts an ok YoutubeResponse to the main thread. A non-success
 * response goes to handleServerError.
 */
package com.zenririx.android.minutapominute.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.minutapominute.BaseApplication;
import com.zenririx.android.minutapominute.BaseIntentService;
import com.zenririx.android.minutapominute.BaseResponse;
import com.zenririx.android.minutapominute.callers.YoutubeServiceCaller;
import com.zenririx.android.minutapominute.models.YoutubeVideo;

import retrofit2.Response;

//once youtube video title is loaded it is saved to DB together with the youtube url
public class YoutubeVideoTitleService extends BaseIntentService<YoutubeVideoTitleService.YoutubeResponse>
{
	/**
	 * These extra keys link loadYoutubeVideo and initParams; renaming one side alone leaves the
	 * fields null.
	 */
	private static final String PARAM_YOUTUBE_VIDEO_URL = "PARAM_YOUTUBE_VIDEO_URL";
	private static final String PARAM_YOUTUBE_VIDEO_ID = "PARAM_YOUTUBE_VIDEO_ID";

	private String youtubeVideoId;
	private String youtubeUrl;

	public YoutubeVideoTitleService()
	{
		super("YoutubeVideoTitleService", YoutubeResponse.class);
	}

	@Override
	public void initParams(Intent intent)
	{
		youtubeVideoId = intent.getStringExtra(PARAM_YOUTUBE_VIDEO_ID);
		youtubeUrl = intent.getStringExtra(PARAM_YOUTUBE_VIDEO_URL);
	}

	@Override
	public void handleLoad() throws Exception
	{
		// The request is made with the URL; the id is only stored alongside the title.
		Response<YoutubeVideo> result = BaseApplication.getInstance().getRestAdapters().getYoutubeRestAdapter().create(YoutubeServiceCaller.class).getVideo(youtubeUrl).execute();

		if(result.isSuccessful()){
			YoutubeVideo video = result.body();

			if(video != null){
				// A missing or empty title stores nothing, yet an ok response is still posted
				// below.
				if(!TextUtils.isEmpty(video.realmGet$title())) {
					// The item is written inside its own Realm transaction, committed right after.
					getRealm().beginTransaction();
					YoutubeVideo.createYoutubeItem(getRealm(), youtubeUrl, youtubeVideoId, video.realmGet$title());
					getRealm().commitTransaction();
				}
			}

			YoutubeResponse r = new YoutubeResponse();
			r.setStatusOk();
			BaseApplication.postOnMain(r);

		}else
		{
			handleServerError(result);
		}

	}

	@Override
	public YoutubeResponse getResponseObject(Exception e)
	{
		return new YoutubeResponse(e);
	}

	@Override
	public void modifyResponseObject(YoutubeResponse response)
	{

	}

	public static void loadYoutubeVideo(Context c, String videoId, String videoUrl){
		try
		{
			Intent i = new Intent(c, YoutubeVideoTitleService.class);
			i.putExtra(PARAM_YOUTUBE_VIDEO_ID, videoId);
			i.putExtra(PARAM_YOUTUBE_VIDEO_URL, videoUrl);
			// Any exception from starting the service is dropped, so the title is simply not
			// loaded.
			c.startService(i);
		}catch (Exception e){

		}
	}

	public class YoutubeResponse extends BaseResponse{

		public YoutubeResponse(Exception error)
		{
			super(error);
		}

		public YoutubeResponse(){

		}

	}

}
