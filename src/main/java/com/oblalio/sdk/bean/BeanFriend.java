/*
 * Describes one user in a follow or fan list. It adds to BeanUserInfoOneItem the relation to the
 * logged-in user, the list the user came from, a time, selection and read flags, and a letter key
 * for alphabetical indexing. setSortKey stores either the given key or "#" in the parent and keeps
 * the raw value in resSortKey; getAlpha and toString read the stored form. friendFilter turns a
 * fan or follow list into mutual friends by relation flag.
 */
package com.oblalio.sdk.bean;

import android.text.TextUtils;

import com.oblalio.sdk.helper.CharHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注/粉丝的用户Bean
 */
public class BeanFriend extends BeanUserInfoOneItem
{

	private static final long serialVersionUID = 6213591184839415437L;
	/** 用户没有关注 */
	public static final int RELATION_NO = 0;
	/** 用户是粉丝 */
	public static final int RELATION_FANS = 1;
	/** 用户是关注 */
	public static final int RELATION_FOLLOW = 2;
	/** 用户互相关注 */
	public static final int RELATION_FRIEND = 3;

	/** 来源于粉丝 */
	public static final int FROM_FANS = 1;
	/** 来源于关注 */
	public static final int FROM_FOLLOW = 2;
	/** 来源不明确 */
	public static final int FROM_UNKNOWN = 0;

	/** 和当前登陆用户的关系 */
	private int relationFlag = RELATION_NO;
	/** 来源状态 */
	private int fromStatue = FROM_UNKNOWN;
	/** 时间 */
	private String time;
	/** 字母排序 */
	private String sortLetter;
	/** 原始排序键 */
	private String resSortKey;

	/** 是否被选中 1 选中 */
	private int IsSelected;

	/** 是否已读,（true表示已读） */
	private boolean isRead = true;

	/**
	 * Returns the first character of the stored key, so a key replaced by "#" indexes under "#",
	 * and "Li" gives "L". A null or empty key gives "".
	 */
	public String getAlpha()
	{
		return !TextUtils.isEmpty(getSortKey()) ? getSortKey().substring(0, 1) : "";
	}

	@Override
	public String getSortKey()
	{
		return super.getSortKey();
	}

	/**
	 * When CharHelper.isLetter rejects the key, the parent stores "#" so such entries group
	 * together, while resSortKey keeps the key as given.
	 */
	@Override
	public void setSortKey(String sortKey)
	{
		if (!CharHelper.isLetter(sortKey))
		{
			super.setSortKey("#");
		}
		else
		{
			super.setSortKey(sortKey);
		}
		resSortKey = sortKey;
	}

	/**
	 * 原始排序键（未替换为 # 之前）
	 * 
	 * @return
	 */
	public String getResSortKey()
	{
		return resSortKey;
	}

	/**
	 * 字母排序
	 * 
	 * @return
	 */
	public String getSortLetter()
	{
		return sortLetter;
	}

	public void setSortLetter(String sortLetter)
	{
		this.sortLetter = sortLetter;
	}

	/**
	 * 和当前登陆用户的关系
	 * 
	 * @return
	 */
	public int getRelationFlag()
	{
		return relationFlag;
	}

	/**
	 * 和当前登陆用户的关系
	 * 
	 * @param relationFlag
	 */
	public void setRelationFlag(int relationFlag)
	{
		this.relationFlag = relationFlag;
	}

	/**
	 * 来源状态 ，来自关注还是粉丝
	 * 
	 * @return
	 */

	public int getFromStatue()
	{
		return fromStatue;
	}

	/**
	 * 来源状态 ，来自关注还是粉丝
	 * 
	 * @param fromStatue
	 */
	public void setFromStatue(int fromStatue)
	{
		this.fromStatue = fromStatue;
	}

	/**
	 * 成为粉丝的时间
	 * 
	 * @return
	 */
	public String getTime()
	{
		return time;
	}

	/**
	 * 成为粉丝的时间
	 * 
	 * @param time
	 */
	public void setTime(String time)
	{
		this.time = time;
	}

	/**
	 * 将粉丝或者关注列表，转化为好友列表
	 * 
	 * @param data
	 * @return
	 */
	public static List<BeanFriend> friendFilter(List<BeanFriend> data)
	{
		// Null input gives null. Otherwise a new list keeps, in input order, only entries whose
		// flag equals RELATION_FRIEND, so an empty input, or one with no mutual follows, gives an
		// empty list.
		List<BeanFriend> list = null;
		if (null == data)
		{
			list = null;
		}
		else
		{
			list = new ArrayList<BeanFriend>();
			for (BeanFriend bean : data)
			{
				if (BeanFriend.RELATION_FRIEND == bean.getRelationFlag())
				{
					list.add(bean);
				}
			}
		}
		return list;

	}

	/**
	 * 该用户是否被选中
	 * 
	 * @return
	 */
	public int getIsSelected()
	{
		return IsSelected;
	}

	/**
	 * 设置该用户是否被选中
	 * 
	 * @param isSelected
	 */

	public void setIsSelected(int isSelected)
	{
		IsSelected = isSelected;
	}

	/**
	 * @return 消息是否已读
	 */
	public boolean isRead()
	{
		return isRead;
	}

	/**
	 * @param isRead 消息已读与否
	 */
	public void setRead(boolean isRead)
	{
		this.isRead = isRead;
	}

	@Override
	public String toString()
	{
		return get_userid() + "," + getSortKey();
	}

}
