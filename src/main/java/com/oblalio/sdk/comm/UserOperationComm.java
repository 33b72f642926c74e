/*
 * Holds integer event codes for logging user operations, grouped by screen. The top level holds
 * the O_ codes, then the community post (2201–2271), topic detail (2301–2352), new topic
 * (2400–2408), image picker (2501–2507) and user info (5001–5009) codes. Nested classes hold the
 * push, session list, chat, session settings and session creation codes. Push also defines the
 * default push action string. Only constants are declared and nothing is computed.
 */
package com.oblalio.sdk.comm;

public class UserOperationComm {
	/** 该log表示“有趣” */
	public static final int O_101 = 101;
	/** 该log表示“好友聊天” */
	public static final int O_1001 = 1001;
	/** 该log表示进入“公会” */
	public static final int O_1002 = 1002;
	/** 该log表示进入“论坛” */
	public static final int O_1003 = 1003;
	/** 该log表示进入“实时在线” */
	public static final int O_1004 = 1004;
	/** 该log表示“我” */
	public static final int O_1005 = 1005;
	/** 该log表示“排行” */
	public static final int O_1006 = 1006;
	/** 该log表示“排行/最近榜” */
	public static final int O_1007 = 1007;
	/** 该log表示“排行/推荐榜” */
	public static final int O_1008 = 1008;
	/** 该log表示“排行/吐所榜” */
	public static final int O_1009 =1009;
	/** 该log表示“搜索” */
	public static final int O_1010 = 1010;
	/** 该log表示进入“游戏大厅” */
	public static final int O_1011 = 1011;
	/** 该log表示“浮窗Tips图标” */
	public static final int O_1012 = 1012;
	/** 该log表示“悬浮图标” */
	public static final int O_1013 = 1013;
	/** 该log表示“有趣/论坛” */
	public static final int O_1101 = 1101;
	/** 该log表示“有趣/好友动态” */
	public static final int O_1102 = 1102;
	/** 该log表示“论坛/最热 ” */
	public static final int O_1103 = 1103;
	/** 该log表示”论坛/最新“ */
	public static final int O_1104 = 1104;
	/** 该log表示发帖 */
	public static final int O_1105 = 1105;
	/** 该log表示注册登录 */
	public static final int O_1106 = 1106;
	/** 该log表示点击进入帖子详情 */
	public static final int O_1107 = 1107;
	/** 该log表示点击帖子发表评论 */
	public static final int O_1108 = 1108;
	/** 该log表示私聊消息 */
	public static final int O_1109 = 1109;
	/** 该log表示回复消息 */
	public static final int O_1201 = 1201;
	/** 该log表示点赞消息 */
	public static final int O_1202 = 1202;
	/** 该log表示系统消息 */
	public static final int O_1203 = 1203;
	/** 该log表示吐槽 */
	public static final int O_1301 = 1301;

	/** 该log表示论坛帖子详情 */
	public static final int O_2101 = 2101;
	/** 该log表示论坛点赞 */
	public static final int O_2111 = 2111;

	/** 该log表示大厅页面 */
	public static final int O_2701 = 2701;
	/** 该log表示游戏大厅点击某一个游戏 */
	public static final int O_2702 = 2702;
	/** 该log表示拉起支付界面 */
	public static final int O_2703 = 2703;

	/** 该log表示动态左侧按钮 */
	public static final int O_3701 = 3701;
	/** 该log表示点击动态列表item */
	public static final int O_3702 = 3702;
	/** 该log表示点击右侧按钮 */
	public static final int O_3703 = 3703;

	/** 该log表示浮窗爱心按钮 */
	public static final int O_4001 = 4001;
	/** 该log表示浮窗柿子按钮 */
	public static final int O_4002 = 4002;
	/** 该log表示浮窗社区按钮 */
	public static final int O_4003 = 4003;
	/** 该log表示浮窗信封按钮 */
	public static final int O_4004 = 4004;
	/** 该log表示浮窗粮仓按钮 */
	public static final int O_4005 = 4005;
	/** 该log表示浮窗良心按钮 */
	public static final int O_4006 = 4006;
	/** 该log表示浮窗资源圈 */
	public static final int O_4101 = 4101;
	/** 该log表示浮窗公会 */
	public static final int O_4102 = 4102;
	/** 该log表示换游戏 */
	public static final int O_4103 = 4103;
	/** 该log表示浮窗资金池 */
	public static final int O_4104 = 4104;
	/** 该log表示浮窗悬赏 */
	public static final int O_4105 = 4105;
	/** 该log表示切换模式 */
	public static final int O_4106 = 4106;
	/** 该log表示动态左侧按钮 */
	public static final int O_4201 = 4201;
	/** 该log表示点击动态列表item */
	public static final int O_4202 = 4202;
	/** 该log表示点击右侧按钮 */
	public static final int O_4301 = 4301;
	/** 该log表示浮窗聊天消息 */
	public static final int O_4302 = 4302;

	/** 该lod 表示个人页面 */
	public static final int O_6001 = 6001;
	/** 该log表示个人页面论坛 */
	public static final int O_6002 = 6002;
	/** 该log表示个人页面实时在线 */
	public static final int O_6003 = 6003;
	/** 该log表示个人页面私信 */
	public static final int O_6004 = 6004;
	/** 该log表示个人页面添加好友 */
	public static final int O_6005 = 6005;
	/** 该log表示个人页面已经是好友 */
	public static final int O_6006 = 6006;
	/** 该log表示点击页面设置按钮 */
	public static final int O_6007 = 6007;
	/** 该log表示点击头像 */
	public static final int O_6008 = 6008;
	/** 该log表示编辑性别 */
	public static final int O_6101 = 6101;
	/** 该log表示编辑生日 */
	public static final int O_6102 = 6102;
	/** 该lop表示编辑个人签名 */
	public static final int O_6103 = 6103;
	/** 该log表示使用ta登录 */
	public static final int O_6104 = 6104;
	/** 该log表示反馈 */
	public static final int O_6201 = 6201;
	/** 该log表示关于 */
	public static final int O_6202 = 6202;

	/** 社区登录 过程中 点击 帖子发布新帖的类型选择弹窗 **/
	public static final int onClickPostNewType = 2201;
	/** 社区登录 点击空白域进入详情 **/
	public static final int onClickBlankEnterDetails = 2211;
	/** 社区登录 点击评论(主贴和回复)主体进入详情 **/
	public static final int onClickReplyEnterDetails = 2212;
	/** 社区登录 点赞数量点击 **/
	public static final int onClickMainTopicZanNumber = 2223;
	/** 社区登录 点击头像 **/
	public static final int onClickMainTopicHeadImg = 2221;
	/** 社区登录 子楼层的可视化编辑菜单 **/
	public static final int onClickMainTopicReplyMenu = 2225;
	/** 社区登录 子楼层的回复菜单--回复 **/
	public static final int onClickMainTopicMenuReplyItem = 2226;
	/** 社区登录 子楼层的回复菜单--点赞 **/
	public static final int onClickMainTopicMenuZanItem = 2227;
	/** 社区登录 子楼层的回复菜单--取消点赞 **/
	public static final int onClickMainTopicMenuCancelZanItem = 2228;
	/** 社区登录 点击发送按钮 发送消息 **/
	public static final int onClickMainTopicSendReplyMsg = 2229;
	/** 社区登录 定向回复 **/
	public static final int onClickMainTopicReplyUserName = 2230;
	/** 社区登录 点击评论条目 **/
	public static final int onClickMainTopicReplyItem = 2231;
	/** 社区登录 楼主删除自己的发帖文字 (主贴删除) **/
	public static final int onClickMainTopicDeleteReply = 2232;
	/** 社区登录 点击帖子内容中"查看大图" **/
	public static final int onClickMainTopicCheckOutBigImg = 2224;
	/** 社区登录 点击帖子详情页面的帖子内容条目弹出操作菜单 **/
	public static final int onClickMainTopicLongReplyContent = 2243;
	/** 社区登录 点击帖子详情页面的帖子内容条目弹出操作菜单--复制 **/
	public static final int onClickMainTopicLongReplyCopy = 2244;
	/** 社区登录 点击帖子详情页面的帖子内容条目弹出操作菜单--举报(小举报) **/
	public static final int onClickMainTopicLongReplyReport = 2245;
	/** 社区登录 长按子楼层条目弹出操作菜单项的--删除 **/
	public static final int onClickMainTopicLongReplyDelete = 2246;
	/** 社区登录 下拉刷新 **/
	public static final int onClickMainTopicDropDownRefresh = 2251;
	/** 社区登录 上啦加载 **/
	public static final int onClickMainTopicPullUpLoad = 2252;
	/** 社区登录 显示登录失败重连对话框 **/
	public static final int onClickMainTopicSendError = 2261;
	/** 社区登录 系统返回键 **/
	public static final int onClickMainTopicSysBackKey = 2271;
	/** 社区顶贴详情 2301 ~ 2400 **/
	/** 社区顶贴详情-头像点击 **/
	public static final int TopicdetailUserHeadImg = 2301;
	/** 社区顶贴详情-社区用户名 **/
	public static final int TopicdetailUserName = 2302;
	/** 社区顶贴详情-点赞数量 **/
	public static final int TopicdetailZanNumber = 2311;
	/** 社区顶贴详情-点击查看大图 **/
	public static final int TopicdetailCheckOutBigImg = 2312;
	/** 社区顶贴详情-直接点击回复 **/
	public static final int TopicdetailReplyMenu = 2313;
	/** 社区顶贴详情-长按"点赞"和"取消点赞"键的event/label **/
	public static final int TopicdetailMenuReplyItem = 2314;
	/**
	 * Like entry of the long-press menu in topic detail, paired with the cancel-like entry on the
	 * next line.
	 */
	public static final int TopicdetailMenuZanItem = 2315;
	/**
	 * Cancel-like entry of the same topic detail long-press menu.
	 */
	public static final int TopicdetailMenuCancelZanItem = 2316;
	/** 社区顶贴详情-直接输入回复的内容并发送 并发送消息 **/
	public static final int TopicdetailInputSendReply = 2317;
	/** 社区顶贴详情-定向回复 **/
	public static final int TopicdetailReplyUserName = 2318;
	/** 社区顶贴详情-在回复输入栏中显示回复的用户名 **/
	public static final int TopicdetailDirectionalReply = 2319;
	/** 社区顶贴详情-楼主删除自己发表的评论（主贴） **/
	public static final int TopicdetailDeleteReply = 2320;
	/** 社区顶贴详情 长按帖子内容弹框 **/
	public static final int TopicdetailLongReplyContent = 2343;
	/**
	 * Copy action for the main post text in topic detail. Its neighbour 2343 opens the long-press
	 * menu on post content.
	 */
	public static final int TopicdetailMainTextCopy = 2342;
	/**
	 * The topic detail long-press menu items copy, report and delete (2344–2346) sit exactly 100
	 * above the community post items 2244–2246.
	 */
	public static final int TopicdetailLongReplyCopy = 2344;
	public static final int TopicdetailLongReplyReport = 2345;
	public static final int TopicdetailLongReplyDelete = 2346;
	/** 社区顶贴详情 系统返回键 **/
	public static final int TopicdetailSysBackKey = 2352;
	/** 社区顶贴详情 右上角 可视化菜单举报 **/
	public static final int TopicdetailRightReport = 2351;
	/** 社区顶贴详情 右上角 可视化菜单删除 **/
	public static final int TopicdetailRightDelete = 2352;
	/** 社区发帖功能 表情选择按钮 **/
	public static final int newTopic_onClickEmotionShow = 2401;
	/** 社区发帖功能 表情选择按钮 收起表情界面 **/
	public static final int newTopic_onClickEmotionHide = 2400;
	/** 社区发帖功能 点击图片选择按钮 **/
	public static final int newTopic_onClickImageBtn = 2402;
	/** 社区发帖功能 图片按钮 点击添加图片 **/
	public static final int newTopic_onClickAddImageIcon = 2403;
	/** 社区发帖功能 发表帖子 **/
	public static final int newTopic_onClickOkBtn = 2404;
	/** 社区发帖功能 帖子界面手动放弃编辑 **/
	public static final int newTopic_onClickBackBtn = 2405;
	/** 社区发帖功能 帖子界面选择放弃编辑 **/
	public static final int newTopic_onClickShowIsForgo = 2406;
	/** 社区发帖功能 选择放弃编辑 --- 点击《仍然离开》 **/
	public static final int newTopic_onClickOkForgoBtn = 2407;
	/** 社区发帖功能 系统返回键 **/
	public static final int newTopic_onClickBackKey = 2408;
	/** 社区发帖功能 图片选择器 2501 ~ 2600 **/
	/** ok **/
	public static final int galleryList_onClickOkBtn = 2501;
	/** 跳转到拍照功能 **/
	public static final int imageList_onClickPhoto = 2502;
	/** 切换相册列表 **/
	public static final int imageList_onClickGallery = 2503;
	/** 点击列表中的一个相册 **/
	public static final int galleryList_onClickListItemBtn = 2504;
	/** 在图片列表界面的确认按钮 **/
	public static final int imageList_onClickOkBtn = 2505;
	/** 在图片列表界面的返回按钮 **/
	public static final int imageList_onClickBackBtn = 2507;
	/** 跳转到相册列表界面的返回按钮 **/
	public static final int galleryList_onClickBackBtn = 2506;

	/** 查看吐槽详情 **/
	public static final int userInfoCheckOutTipocDetail = 5001;
	/** 加载更多 **/
	public static final int userInfoLoadTopic = 5002;
	/** 添加好友 **/
	public static final int userInfoAddFriends = 5003;
	/** 发送消息 **/
	public static final int userInfoSendMsg = 5004;
	/** 右侧 '动态' **/
	public static final int userInfoRightBtn = 5006;
	/** 删除好友 **/
	public static final int userInfoRightDeleteFriends = 5007;
	/** 左侧的返回按钮 **/
	public static final int userInfoLeftBackBtn = 5008;
	/** 系统返回键 **/
	public static final int userInfoSysBackKey = 5009;

	/** 推送 **/
	public static final class Push {
		/** default push action **/
		public static final String PUSH = "com.oblalio.sdk.PUSH";

		/** 好友 **/
		public static final int FRIEND = 2;
		/** 论坛 **/
		public static final int TALK = 4;
		/** session **/
		public static final int SESSION = 6;
	}

	/**
	 * Session list click codes start the 3000 block. Chat uses 3100–3152, SessionSetting 3201–3212
	 * and SessionCreate 3301–3314.
	 */
	public static final class SessionList {
		/** 点击世界频道 **/
		public static final int CLICK_WORLD_SESSION = 3001;

		/** 点击联盟频道 **/
		public static final int CLICK_UNION_SESSION = 3002;

		/** 点击私聊频道 **/
		public static final int CLICK_PRIVATE_SESSION = 3002;

		/** 点击公共频道 **/
		public static final int CLICK_PUBLIC_SESSION = 3002;
	}

	/**
	 * Chat codes are grouped by tens: 3100–3105 cover input switching, avatars, picture select and
	 * settings; 3111–3112 leaving; 3121–3122 taps on message content; 3131 fetching; 3141
	 * resending; and 3151–3152 long presses.
	 */
	public static final class Chat {
		/** 长按文本消息 **/
		public static final int LONG_PRESS_TEXT_MESSAGE = 3151;

		/** 长按图片消息 **/
		public static final int LONG_PRESS_IMAGE_MESSAGE = 3152;
		
		/** 消息重新发送 **/
		public static final int CLICK_RESEND = 3141;
		/** 获取最新消息**/
		public static final int GET_LATEST_MESSGAE = 3131;
		/** 点击联接 **/
		public static final int CLICK_MESSAGE_LINK = 3122;

		/** 点击图片消息 **/
		public static final int CLICK_PICTURE_MESSAGE = 3121;

		/** 点击返回按键 **/
		public static final int CLICK_BACK_KEY = 3112;

		/** 点击聊天框返回 **/
		public static final int CLICK_SESSION_BACK = 3111;

		/** 表情切换成键盘 **/
		public static final int EMOJI_TO_KEYBOARD = 3100;

		/** 点击左侧自己的头像 **/
		public static final int CLICK_OWN_AVATAR = 3102;

		/** 点击左侧用户的头像 **/
		public static final int CLICK_USER_AVATAR = 3101;

		/** 键盘转为表情 **/
		public static final int KEYBOARD_TO_EMOJI = 3103;

		/** 点击图片选择 **/
		public static final int CLICK_PICTURE_SELECT = 3104;
		
		/** 点击聊天设置 **/
		public static final int CLICK_SESSION_SETTING = 3105;
	}

	// 聊天设置
	public static final class SessionSetting {
		/** 点击头像 **/
		public static final int CLICK_AVATAR = 3201;
		
		/** 点击添加 **/
		public static final int CLICK_ADD = 3202;

		/** 点击修改会话名称 **/
		public static final int CLICK_CHANGE_NAME = 3203;

		/** 修改会话名称 **/
		public static final int CHANGE_NAME = 3204;

		/** 更改通知接受 **/
		public static final int CHANGE_NOTIFY = 3205;

		/** 点击清除聊天记录 **/
		public static final int CLICK_CLEAR = 3206;

		/** 清除聊天记录 **/
		public static final int CLEAR = 3207;

		/** 点击退出群聊 **/
		public static final int CLICK_EXIT = 3208;

		/** 退出群聊 **/
		public static final int EXIT = 3209;
		
		/** 点击聊天设置返回键 **/
		public static final int CLICK_SESSION_BACK = 3211;
		
		/** 点击聊天设置返回按键 **/
		public static final int CLICK_BACK_KEY = 3212;
	}
	
	//会话新建
	public static final class SessionCreate {
		/** 点击搜索 **/
		public static final int CLICK_SEARCH = 3301;
		
		/** 点击搜索结果 **/
		public static final int CLICK_SEARCH_RESULT = 3302;
		
		/** 点击添加按钮 **/
		public static final int CLICK_RIGHT_BUTTON = 3303;
		
		/** 点击左侧返回键 **/
		public static final int CLICK_LEFT_BACK = 3311;
		
		/** 显示放弃编辑对话框 **/
		public static final int SHOW_GIVE_UP_EDIT_DIALOG = 3312;
		
		/** 点击放弃编辑 **/
		public static final int CLICK_GIVE_UP_BUTTON = 3313;
		
		/** 点击返回 **/
		public static final int CLICK_BACK = 3314;
	}

}
