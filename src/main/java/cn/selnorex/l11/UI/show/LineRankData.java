/*
 * Plain holder for one ranking row: the value to plot, the icon URL whose cached bitmap
 * LineRankView draws beside it, and the flag LineRankView uses to colour the row highlighted.
 */
package cn.selnorex.l11.UI.show;

/**
 * 排行条目: 数值、头像地址、是否本人
 */
public class LineRankData {
    private boolean top;
    private int value;
    private String iconUrl;

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
