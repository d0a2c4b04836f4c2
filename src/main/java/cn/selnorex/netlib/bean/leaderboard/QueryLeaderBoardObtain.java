/*
 * Response with LeaderBoard rows; a row's rank is its index plus one, e.g. index 0 is first place.
 */
package cn.selnorex.netlib.bean.leaderboard;

import cn.selnorex.netlib.bean.base.BaseObtainBean;

import java.util.List;

/**
 * 按步数从多到少排列，名次即位置
 */
public class QueryLeaderBoardObtain extends BaseObtainBean {
    List<LeaderBoard> leaderBoards;

    public List<LeaderBoard> getLeaderBoards() {
        return leaderBoards;
    }
}
