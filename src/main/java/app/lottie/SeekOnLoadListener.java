/*
 * A queued task that, once a composition loads, moves the view's animator to a frame fixed when
 * the task was created.
 */
package app.lottie;

public class SeekOnLoadListener implements AnimationView.CompositionListener {
    public final AnimationView animationView;
    public final int frame;

    public SeekOnLoadListener(AnimationView animationView, int frame){
        this.animationView = animationView;
        this.frame = frame;
    }

    @Override public void onCompositionLoaded(Composition composition) {
        animationView.animator.setFrame(frame);
    }
}
