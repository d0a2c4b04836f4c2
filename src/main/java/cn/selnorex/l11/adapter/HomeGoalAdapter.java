/*
 * Builds the home screen goal rows, one TitleProgressView per HomeListBean. Each bean's index
 * picks the kind of goal: 1 steps, 2 calories, 3 sleep, 4 distance, 5 active time. From that index
 * the helpers produce the name, goal text, current text, description, icon, progress bar
 * background and progress scale. Distance rows also depend on AppConfig.getLocalUnit, where 0 is
 * treated as miles. An index outside 1 to 5 gives empty texts, the step icon and background, and a
 * progress maximum of 0.
 */
package cn.selnorex.l11.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.selnorex.l11.R;
import cn.selnorex.l11.UI.progress.TitleProgressView;
import cn.selnorex.l11.config.AppConfig;
import cn.selnorex.l11.model.bean.HomeListBean;
import cn.selnorex.l11.utils.UnitTool;
import cn.selnorex.l11.utils.viewUtil.MainStatusShowUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HomeGoalAdapter extends BaseAdapter {

    private List<HomeListBean> list = new ArrayList<>();
    private Context context;


    public HomeGoalAdapter(Context context,List<HomeListBean> list){
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row creates its ViewHolder once and keeps it in the view's tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_item_home_goal, null);
            holder = new ViewHolder();
            findView(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeListBean bean = list.get(position);
        // A null bean leaves a recycled row showing the previous item's data.
        if(bean!=null){
            String name = getName(bean.getIndex());//名称
            String goal = getGoal(bean.getIndex(), bean.getTarGet());
            String curr = getCurr(bean.getIndex(),bean.getCurrent());
            String descript = getDescript(bean.getIndex());
            int drawable = getIcon(bean.getIndex(),bean.getTarGet(),bean.getCurrent());
            //设置显示数据
            holder.titleProgressView.setName(name).setGoal(goal).setCurr(curr).setDescript(descript).setIcon(drawable);

            holder.titleProgressView.setProgressBarBackground(getProgressId(bean.getIndex()));
            //设置进度条进度
            setProgerss(holder.titleProgressView,bean.getIndex(),bean.getCurrent(),bean.getTarGet(),bean.getTarGet());
        }
        return convertView;
    }

    private void setProgerss(TitleProgressView titleProgressView, int index, int current, int second,int max) {
        // Scales the target into the units of current, which is passed through unchanged, and uses
        // it as the progress maximum.
        int value = 0;
        switch (index){
            case 1:
                value = max;
                break;
            case 2:
                // A calorie target of 300 becomes a maximum of 300000.
                value = max*1000;
                break;
            case 3:
                // The sleep target is multiplied by 60, so 8 becomes 480.
                value = max*60;
                break;
            case 4:
                double resule = 0;
                int unit = AppConfig.getLocalUnit();
                if(unit==0){
                    //目标以英里为单位，换算成米
                    resule = max*1.609344*1000.0;
                }else{
                    //目标以km为单位，换算成米
                    resule = max*1000;
                }
                value = (int)resule;
                break;
            case 5:
                value = max;
                break;
        }
        // The converted value is passed for both limit arguments.
        titleProgressView.setProgress(current,value,value);
    }

    /**
     * 获取item 头部文字
     */
    private String getName(int index){
        String name = "";
        switch (index){
            case 1:
                name = context.getString(R.string.steep_name);
                break;
            case 2:
                name = context.getString(R.string.caloris_name);
                break;
            case 3:
                name = context.getString(R.string.sleep_name);
                break;
            case 4:
                name = context.getString(R.string.distance_name);
                break;
            case 5:
                name = context.getString(R.string.sport_name);
                break;
        }
        return name;
    }
    /**
     * 获取item 当前目标文字
     */
    private String getGoal(int index, int max){
        String goal = "";
        switch (index){
            case 1:
                // Steps, calories, sleep and active time put a space before the unit; distance
                // adds its unit directly after the number.
                goal = context.getString(R.string.goal)+": "+max +" "+ context.getString(R.string.unit_steps);
                break;
            case 2:
                goal = context.getString(R.string.goal)+": "+max +" "+ context.getString(R.string.unit_calories);
                break;
            case 3:
                goal = context.getString(R.string.goal)+": "+max +" "+ context.getString(R.string.unit_sleep);
                break;
            case 4:
                int unit = AppConfig.getLocalUnit();
                if(unit==0){
                    //显示单位是英里
                    goal = context.getString(R.string.goal)+": "+ new BigDecimal(max).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() +context.getString(R.string.unit_distance_miles);
                }else{
                    //显示单位是km
                    goal = context.getString(R.string.goal)+": "+ new BigDecimal(max).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() +context.getString(R.string.km);
                }
                break;
            case 5:
                goal = context.getString(R.string.goal)+": "+max +" "+ context.getString(R.string.unit_activetime);
                break;
        }
        return goal;
    }
    /**
     * 获取item 当前目标达成数 文字
     */
    private String getCurr(int index, int current) {
        // Steps and active time show the raw number; the other kinds are formatted by UnitTool.
        String currentString = current+"";
        switch (index){
            case 1:
                break;
            case 2:
                currentString = UnitTool.getKaToKKaShowString(current);
                break;
            case 3:
                currentString = UnitTool.getMinToHourShowString(current);
                break;
            case 4:
                int unit = AppConfig.getLocalUnit();
                double resule = 0;
                if(unit == 0){
                    //转成英里显示
                    resule = current*0.6214;
                }else{
                    resule = current;
                }
                currentString = UnitTool.getMiToKmShowString(resule);
                break;
            case 5:
                break;
        }
        return currentString;
    }
    /**
     * 获取item 目标描述文字
     */
    private String getDescript(int index){
        String descrip = "";
        switch (index){
            case 1:
                descrip = context.getString(R.string.steep_descr);
                break;
            case 2:
                descrip = context.getString(R.string.caloris_descr);
                break;
            case 3:
                descrip = context.getString(R.string.sleep_descr);
                break;
            case 4:
                int unit = AppConfig.getLocalUnit();
                if(unit==0){
                    //显示单位是英里
                    descrip = context.getString(R.string.distance_descr_miles);
                }else{
                    //显示单位是km
                    descrip = context.getString(R.string.km);
                }
                break;
            case 5:
                descrip = context.getString(R.string.sport_descr);
                break;
        }
        return descrip;
    }

    /**
     * 根据index修改不同的icon
     */
    private int getIcon(int index,int max, int progress){
        int iconId = R.mipmap.ic_goal_steps;
        // A row counts as achieved when current reaches the target after the same scaling
        // setProgerss uses, and then takes the _w icon.
        boolean isall = false;//判断是否达成目标

        switch (index) {
            case 1:
                if (progress >= max) {
                    isall = true;
                }
                if (isall) {
                    iconId = R.mipmap.ic_goal_step_w;
                }else{
                    iconId = R.mipmap.ic_goal_steps;
                }
                break;
            case 2:
                if (progress >= max*1000) {
                    isall = true;
                }
                if (isall) {
                    iconId = R.mipmap.ic_goal_calories_w;
                }else{
                    iconId = R.mipmap.ic_goal_calories;
                }
                break;
            case 3:
                // A sleep target of 8 is reached at a value of 480 or more.
                if (progress >= max*60) {
                    isall = true;
                }
                if (isall) {
                    iconId = R.mipmap.ic_goal_sleep_w;
                }else{
                    iconId = R.mipmap.ic_goal_sleep;
                }
                break;
            case 4:
                // Metres against the target in metres, miles or kilometres as setProgerss.
                if (progress >= MainStatusShowUtil.getMaxValue(4, max)) {
                    isall = true;
                }
                if (isall) {
                    iconId = R.mipmap.ic_goal_distance_w;
                }else{
                    iconId = R.mipmap.ic_goal_distance;
                }
                break;
            case 5:
                // Active time compares against the target unscaled, like steps.
                if (progress >= max) {
                    isall = true;
                }
                if (isall) {
                    iconId = R.mipmap.ic_goal_sport_w;
                }else{
                    iconId = R.mipmap.ic_goal_sport;
                }
                break;
        }
        return iconId;
    }

    /**
     * 根据index获取不同的进度条背景
     */
    private int getProgressId(int index) {
        // Unknown indices keep the step background.
        int progressResourceId = R.drawable.progress_steps;
        switch (index) {
            case 1:
                progressResourceId = R.drawable.progress_steps;
                break;
            case 2:
                progressResourceId = R.drawable.progress_calories;
                break;
            case 3:
                progressResourceId = R.drawable.progress_sleep;
                break;
            case 4:
                progressResourceId = R.drawable.progress_distance;
                break;
            case 5:
                progressResourceId = R.drawable.progress_sport;
                break;
        }
        return progressResourceId;
    }

    /**
     * Fills only the progress view; every other row element belongs to TitleProgressView.
     */
    public void findView(View convertView, ViewHolder holder){
        holder.titleProgressView = (TitleProgressView)convertView.findViewById(R.id.tp_goal);
    }

    static class ViewHolder {
        TitleProgressView titleProgressView;
    }
}
