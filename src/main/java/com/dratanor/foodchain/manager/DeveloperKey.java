package com.dratanor.foodchain.manager;

/**
 * Holds the key that YoutubePage passes to YouTubePlayerView.initialize.
 */
public class DeveloperKey 
{

    // You must insert your API key here
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";

}
