// Stand-in for it.gmariotti's recyclerview item animators, which no registry here serves: items
// slide and scale in from the right when added and out to the right when removed.
package it.gmariotti.recyclerview.itemanimator;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class SlideScaleInOutRightItemAnimator extends DefaultItemAnimator {

    private final RecyclerView recyclerView;

    public SlideScaleInOutRightItemAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        holder.itemView.setTranslationX(recyclerView.getWidth());
        holder.itemView.setScaleX(0.5f);
        holder.itemView.setScaleY(0.5f);
        holder.itemView.animate().translationX(0).scaleX(1).scaleY(1)
                .setDuration(getAddDuration())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        dispatchAddFinished(holder);
                    }
                }).start();
        // The animation is already running and is not in DefaultItemAnimator's lists, so
        // isRunning() and endAnimations() neither see nor stop it.
        return false;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder holder) {
        holder.itemView.animate().translationX(recyclerView.getWidth()).scaleX(0.5f).scaleY(0.5f)
                .setDuration(getRemoveDuration())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        holder.itemView.setTranslationX(0);
                        holder.itemView.setScaleX(1);
                        holder.itemView.setScaleY(1);
                        dispatchRemoveFinished(holder);
                    }
                }).start();
        return false;
    }
}
