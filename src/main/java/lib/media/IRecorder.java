/*
 * Declares a recorder reporting stop, cancel and volume level to a listener.
 */
package lib.media;

public interface IRecorder {
    interface OnListener {
        void OnStop();

        void OnCancel();

        void OnVolumePower(float volume);
    }

    void SetOnListener(IRecorder.OnListener listener);
}
