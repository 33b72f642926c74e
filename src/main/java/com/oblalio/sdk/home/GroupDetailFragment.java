/*
 * A group detail page that embeds a group chat screen. It reads the group id from its arguments,
 * places a message-list fragment and a reply-input fragment into containers in its own layout, and
 * hides two views of that layout. While alive it is registered with NotifyDispatch, and its
 * callback forwards conversation unread changes to the list fragment's header. The same callback
 * instance is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.group.GroupChatMainWindowMiddleListView;
import com.oblalio.sdk.activity.group.GroupChatMainWindowReplyBottomInput;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardBug;

/**
 * @ClassName: GroupDetailFragment
 * @Description: 群详情界面
 */
public class GroupDetailFragment extends BaseFragment {

    /**
     * Begun in onActivityCreated and committed once in add_fragment_view; it is not reused
     * afterwards.
     */
    private FragmentTransaction m_fragment_transtion;

    private GroupChatMainWindowMiddleListView middleListView;
    private GroupChatMainWindowReplyBottomInput replyBottomInput;

    public String getGroupId() {
        return groupId;
    }

    private String groupId;// 群id

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Passing null as the parent means the root's XML layout params are not applied.
        return inflater.inflate(R.layout.weme_group_chat_main_window_layout, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        // Uses the activity's fragment manager, so the two inner fragments are placed by container
        // id into views inside this fragment's layout, which already exists at this point.
        m_fragment_transtion = getActivity().getSupportFragmentManager().beginTransaction();
        add_fragment_view(m_fragment_transtion);
        //隐藏头部与发布导航条
        getView().findViewById(R.id.weme_id_group_chat_main_window_titile_rel).setVisibility(View.GONE);
        getView().findViewById(R.id.weme_id_view_1).setVisibility(View.GONE);
        
        NotifyDispatch.getInstance(getActivity().getApplicationContext()).registerNotifyCallback(callback);
    }

    @Override
    public void onDestroy() {
        NotifyDispatch.getInstance(getActivity()).unRegisterNotifyCallback(callback);
        super.onDestroy();
    }

    /**
     * @Title: initData
     * @Description: 获取传递过来的参数
     * @return void返回类型
     */
    private void initData() {
        // Without arguments, groupId stays null and the list fragment receives a null group_id.
        if (getArguments() != null)
            groupId = getArguments().getString("group_id");

    }

    /**
     * @Title: add_fragment_view
     * @Description: 添加fragment
     * @param fm
     * @return void返回类型
     */
    private void add_fragment_view(FragmentTransaction fm) {

        middleListView = new GroupChatMainWindowMiddleListView();
        middleListView.setOnViewCureatedListener(new IViewCreateListener() {

            @Override
            public void onBarViewCreated() {
            }
        });
        replyBottomInput = new GroupChatMainWindowReplyBottomInput();
        // Once the input fragment's view exists, the keyboard helper is attached to the activity's
        // bottom-input container.
        replyBottomInput.setOnViewCureatedListener(new IViewCreateListener() {

            @Override
            public void onBarViewCreated() {
                AndroidFullScreenKeyboardBug.assistActivity(getActivity(), getActivity().findViewById(R.id.weme_fl_group_chat_main_window_bottom_input));

            }
        });

        if (fm != null) {
            Bundle bundle = new Bundle();
            // Only the list fragment gets the group id; the input fragment gets no arguments here.
            bundle.putString("group_id", groupId);
            middleListView.setArguments(bundle);
            fm.replace(R.id.weme_id_group_chat_main_window_middle_listview, middleListView);
            fm.replace(R.id.weme_fl_group_chat_main_window_bottom_input, replyBottomInput);

            fm.commit();

        }

    }

    private SimpleNotifyStatusCallback callback = new SimpleNotifyStatusCallback() {
        public void onConversationUnreadChanged(int unreadNumber, String headUrl) {
            // Notifications that arrive before the list fragment is added or after it is removed
            // are dropped.
            if (middleListView == null || !middleListView.isAdded()) {
                return;
            }
            middleListView.refreshHead(unreadNumber, headUrl);
        }

        public void onConversationRead() {
            if (middleListView == null || !middleListView.isAdded()) {
                return;
            }
            // A read conversation is shown with an unread count of zero.
            middleListView.refreshHead(0, "");
        }
    };
}
