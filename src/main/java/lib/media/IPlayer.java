/*
 * Declares a URL player that reports position, duration on prepare, buffering percent, errors and
 * completion through one registered listener.
 */
package lib.media;

public interface IPlayer {
    interface OnListener {
        void OnCurrentPosition(int current);

        void OnPrepared(int duration);

        void OnError(Exception e);

        void OnBufferingupdate(int percent);

        void OnCompletion();
    }

    void playUrl(String videoUrl);

    void SetOnListener(IPlayer.OnListener listener);
}
