/*
 * Title bar of the group chat window. It shows the group name from the host activity's group bean
 * when created and again on every resume, so a group reloaded by the host appears. A tap on the
 * main topic area logs the action and opens the topic publishing window with the group id from the
 * fragment arguments, and the back area closes the activity. The host must be
 * Weme_GroupChatMainWindowActivity, because both name lookups cast to it and the cast throws
 * otherwise.
 */
package com.oblalio.sdk.activity.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.WindowHelper;

public class GroupChatMainWindowTitleItem extends Fragment {

    private RelativeLayout mainTopic;
    private RelativeLayout searchView;
    private RelativeLayout back_layout;
    private String n_id;
    private String group_id;
    private Context mContext;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init_view();
        initEvent();
        // Arguments are read after the listeners are set. This is safe because clicks only arrive
        // later, when group_id is already set.
        init_inetent_data();
    }

    private void init_inetent_data() {
        if (this.getArguments() != null) {
            group_id = this.getArguments().getString("key_group_id");
            n_id = this.getArguments().getString("n_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The layout is inflated without attaching it, so the fragment manager adds it to the
        // container.
        return inflater.inflate(R.layout.weme_group_chat_main_window_title_item, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null group leaves the name shown earlier in place.
        c_group_bean group_bean = ((Weme_GroupChatMainWindowActivity) getActivity()).get_group_bean();
        if (group_bean != null) {
            ((TextView) getView().findViewById(R.id.weme_id_group_chat_main_title_name_tv)).setText(group_bean.getGroup_name());
        }
    }

    private void init_view() {
        mainTopic = (RelativeLayout) getView().findViewById(R.id.weme_id_group_chat_main_title_main_topic_rl);
        searchView = (RelativeLayout) getView().findViewById(R.id.weme_rl_group_chat_main_title_search);
        back_layout = (RelativeLayout) getView().findViewById(R.id.weme_id_group_chat_main_title_back_rl);

        c_group_bean group_bean = ((Weme_GroupChatMainWindowActivity) getActivity()).get_group_bean();
        ((TextView) getView().findViewById(R.id.weme_id_group_chat_main_title_name_tv)).setText(group_bean != null ? group_bean.getGroup_name() : "");
    }

    private void initEvent() {
        mainTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is logged as user operation 2201 before the window opens.
                UserOperationDao.save2DBEX(mContext, 2201);
                onClickStartTopicWindow();
            }
        });

        mainTopic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it never also counts as a click.
                return true;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    private void exit() {
        WindowHelper.exitActivity(getActivity());
    }

    private void onClickStartTopicWindow() {
        // group_id is null when the fragment was created without arguments.
        Intent in = new Intent(getActivity(), Weme_MainTopicPublishInputWindowActivity.class);
        in.putExtra("key_group_id", group_id);
        startActivity(in);
        // The transition animation is set right after startActivity, so it applies to this launch.
        getActivity().overridePendingTransition(R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
    }
}
