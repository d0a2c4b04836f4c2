/*
 * Wraps two RequestManager calls for the friends leaderboard. queryLeaderBoard keeps the server
 * list in the process-wide instance, and getLeaderBoardList returns it later. leaderBoardQueryJoin
 * looks up accounts for the logged-in name. Both report through one LeaderBoardLoaderListener, so
 * a caller implements both callbacks even when it starts only one query. A screen opened later can
 * read the last successful list without a new request.
 */
package cn.selnorex.l11.loader;

import java.util.List;

import cn.selnorex.l11.config.AccountConfig;
import cn.selnorex.netlib.bean.base.BaseObtainBean;
import cn.selnorex.netlib.bean.base.BasePostBean;
import cn.selnorex.netlib.bean.leaderboard.FriendsAccount;
import cn.selnorex.netlib.bean.leaderboard.LeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryJoin;
import cn.selnorex.netlib.bean.leaderboard.QueryJoinObtain;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoard;
import cn.selnorex.netlib.bean.leaderboard.QueryLeaderBoardObtain;
import cn.selnorex.netlib.constant.HttpCode;
import cn.selnorex.netlib.retrofit_okhttp.RequestManager;
import cn.selnorex.netlib.retrofit_okhttp.interfaces.HttpResponseListener;

/**
 * 好友排行加载：查询当天排行并缓存，查询自己的排行账号；回调都在主线程
 */
public class LeaderBoardLoader {
    private static LeaderBoardLoader instance;
    /**
     * Last list from a successful query. It is null until the first success, and each later
     * success replaces it whole rather than merging.
     */
    private List<LeaderBoard> leaderBoardList;

    public static synchronized LeaderBoardLoader getInstance() {
        if (instance == null) {
            instance = new LeaderBoardLoader();
        }
        return instance;
    }

    /**
     * A failed query keeps the cached list; onResult is called either way, with the cached list.
     */
    public void queryLeaderBoard(int ddId, final LeaderBoardLoaderListener listener) {
        RequestManager.getInstance().queryLeaderBoard(new QueryLeaderBoard(ddId), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                if (HttpCode.isSuccess(code)) {
                    // A success code replaces the cache. Any other code keeps the previous list,
                    // so the listener below may get an older list or null.
                    leaderBoardList = ((QueryLeaderBoardObtain) obtain).getLeaderBoards();
                }
                if (listener != null) {
                    listener.onResult(leaderBoardList);
                }
            }

            @Override
            public void onResponseError(int code, BasePostBean postBean, Throwable e) {
                if (listener != null) {
                    listener.onResult(leaderBoardList);
                }
            }
        });
    }

    public List<LeaderBoard> getLeaderBoardList() {
        return leaderBoardList;
    }

    /**
     * 按登录名查询自己的排行账号；只有找到账号时才回调 (完全匹配的在最前面)
     */
    public void leaderBoardQueryJoin(final LeaderBoardLoaderListener listener) {
        RequestManager.getInstance().queryJoin(new QueryJoin(AccountConfig.getUserLoginName()), new HttpResponseListener() {
            @Override
            public void onResponseSuccess(int code, BaseObtainBean obtain) {
                // A non-success code is handled like an empty result. The cast expects a success
                // response to carry a QueryJoinObtain.
                List<FriendsAccount> accounts = HttpCode.isSuccess(code) ? ((QueryJoinObtain) obtain).getAccounts() : null;
                if (accounts != null && accounts.size() > 0 && listener != null) {
                    listener.onFriendsAccountResult(accounts);
                }
            }

            // Errors end here, so the listener gets no call at all on a failed lookup.
            @Override
            public void onResponseError(int code, BasePostBean postBean, Throwable e) {
            }
        });
    }

    /**
     * onResult answers queryLeaderBoard. onFriendsAccountResult answers leaderBoardQueryJoin, and
     * only with a non-empty list.
     */
    public interface LeaderBoardLoaderListener {
        void onResult(List<LeaderBoard> resultList);

        void onFriendsAccountResult(List<FriendsAccount> friendsAccountList);
    }
}
