/*
 * Event object carrying an updated favorite count, posted through EventBus.
 */
package com.soltetor.unit.moments;

public class RefreshTweetFavCount {
    public int favCount;

    public RefreshTweetFavCount(int favCount) {
        this.favCount = favCount;
    }
}
