package cn.calsaza.nativeui.common.event;

/**
 * Whether the page's pager may be swiped; false while a recording runs.
 */
public class EventOnIsPageCanSlide {
    private final boolean canSlide;

    public EventOnIsPageCanSlide(boolean canSlide) {
        this.canSlide = canSlide;
    }

    public boolean isCanSlide() {
        return canSlide;
    }
}
