package app.lottie;

/**
 * Queued by AnimationView when a seek is requested before any composition is loaded.
 */
public class SeekOnLoadListener implements AnimationView.CompositionListener {
    public SeekOnLoadListener(AnimationView animationView, int frame){

    }

    @Override public void onCompositionLoaded(Composition composition) {
        onCompositionLoaded(composition);
    }
}
