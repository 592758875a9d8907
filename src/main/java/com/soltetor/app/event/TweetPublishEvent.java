/*
 * Event payload holding one public Tweet reference set at construction.
 */
package com.soltetor.app.event;

import com.soltetor.unit.moments.Tweet;

public class TweetPublishEvent {
    public Tweet tweet;

    public TweetPublishEvent(Tweet tweet) {
        this.tweet = tweet;
    }
}
