/*
 * A data holder that groups the lists one home screen response carries: carousel images, pushed
 * forum sections, and four post lists for bargain, latest, hot and essence. Each setter stores the
 * given list as is, and each getter returns that same list, or null if it was never set. Unlike
 * Board, it is not Parcelable.
 */
package bbs.actoys.android.model;

import java.util.ArrayList;

public class HomeWrap {
    private ArrayList<ClickImage> carousel;
    /**
     * Each Board can carry its own child sections, so this list may hold whole section trees.
     */
    private ArrayList<Board> pushForums;
    private ArrayList<Post> bargain;
    private ArrayList<Post> last;
    private ArrayList<Post> hot;
    private ArrayList<Post> essence;

    public ArrayList<ClickImage> getCarousel() {
        return carousel;
    }

    public void setCarousel(ArrayList<ClickImage> carousel) {
        this.carousel = carousel;
    }

    public ArrayList<Board> getPushForums() {
        return pushForums;
    }

    public void setPushForums(ArrayList<Board> pushForums) {
        this.pushForums = pushForums;
    }

    public ArrayList<Post> getBargain() {
        return bargain;
    }

    public void setBargain(ArrayList<Post> bargain) {
        this.bargain = bargain;
    }

    public ArrayList<Post> getLast() {
        return last;
    }

    public void setLast(ArrayList<Post> last) {
        this.last = last;
    }

    public ArrayList<Post> getHot() {
        return hot;
    }

    public void setHot(ArrayList<Post> hot) {
        this.hot = hot;
    }

    public ArrayList<Post> getEssence() {
        return essence;
    }

    public void setEssence(ArrayList<Post> essence) {
        this.essence = essence;
    }
}
