/*
 * Immutable row for the home goal list: which metric it is, its target and today's value, all set
 * once in the constructor and never checked against each other.
 */
package cn.selnorex.l11.model.bean;

/**
 * 首页目标条目: index 1 步数 … 5 运动时间，目标值和当前值
 */
public class HomeListBean {
    private int index;
    private int tarGet;
    private int current;

    public HomeListBean(int index, int tarGet, int current) {
        this.index = index;
        this.tarGet = tarGet;
        this.current = current;
    }

    public int getIndex() {
        return index;
    }

    public int getTarGet() {
        return tarGet;
    }

    public int getCurrent() {
        return current;
    }
}
