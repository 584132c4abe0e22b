/*
 * An Application subclass that sets up process-wide services at start and keeps static in-memory
 * lookups of chat friends, chat groups and the current user. onCreate publishes the instance in a
 * static field, installs the crash handler with the application context, and registers a receiver
 * for the per-minute time-tick broadcast. Friends are keyed by account and groups by group id. The
 * name and head getters return an empty string for unknown keys, while getFrind and getGroup
 * return null.
 */
package com.beltanex.njmu.application;

import android.content.Intent;
import android.content.IntentFilter;

import com.beltanex.android.framework.application.EveryoneApplication;
import com.beltanex.android.framework.util.StringUtil;
import com.beltanex.njmu.chat.ChatFriend;
import com.beltanex.njmu.chat.ChatGroup;
import com.beltanex.njmu.chat.ChatTimeTickReceiver;
import com.beltanex.njmu.domain.UserDto;

import java.util.HashMap;
import java.util.Map;

public class DataApplication extends EveryoneApplication {

  /**
   * Set in onCreate and null before that; ChatAdapter uses it as the context for the Intents it
   * builds.
   */
  public static DataApplication application = null;
  private static UserDto userDto = null;

  /**
   * Keyed by ChatFriend.getFriend(); filled only through addFrind, and nothing here removes
   * entries.
   */
  private static Map<String, ChatFriend> friends = new HashMap<String, ChatFriend>();
  /**
   * Keyed by ChatGroup.getGroupId(); emptied only by clearGroups.
   */
  private static Map<String, ChatGroup> groups = new HashMap<String, ChatGroup>();

  @Override
  public void onCreate() {
    super.onCreate();
    application = this;

    // 未捕获异常的捕获
    CrashHandler crashHandler = CrashHandler.getInstance();
    // Passes the application context, which lasts as long as the process, so the crash toast has a
    // context that does not depend on any activity.
    crashHandler.init(getApplicationContext());

    // 接受消息系统时间刷新
    IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
    ChatTimeTickReceiver receiver = new ChatTimeTickReceiver();
    // ACTION_TIME_TICK is sent once a minute and only reaches receivers registered in code, so the
    // receiver has to be registered here and not in the manifest.
    registerReceiver(receiver, filter);

  }

  public static UserDto getUserDto() {
    return userDto;
  }

  public static void setUserDto(UserDto userDto) {
    DataApplication.userDto = userDto;
  }

  public static String getFrindName(String frindAccount) {
    // Stays empty when no friend is stored under the account, so callers get "" and not null.
    String name = "";
    if (friends.get(frindAccount) != null) {
      name = friends.get(frindAccount).getName();
    }
    return name;
  }

  public static String getFrindHead(String frindAccount) {
    String head = "";
    if (friends.get(frindAccount) != null) {
      head = friends.get(frindAccount).getHead();
    }
    return head;
  }

  public static ChatFriend getFrind(String frindAccount) {
    return friends.get(frindAccount);
  }

  public static void addFrind(ChatFriend chatFriend) {
    // Skips a null friend or an empty account; a second friend with the same account replaces the
    // first.
    if (chatFriend == null || StringUtil.isEmpty(chatFriend.getFriend())) {
      return;
    }
    friends.put(chatFriend.getFriend(), chatFriend);
  }

  public static ChatGroup getGroup(String groupId) {
    // An empty id returns null straight away, the same result as an unknown id.
    if (StringUtil.isEmpty(groupId)) {
      return null;
    } else {
      return groups.get(groupId);
    }
  }

  public static String getGroupName(String groupId) {
    String name = "";
    if (groups.get(groupId) != null) {
      name = groups.get(groupId).getGroupName();
    }
    return name;
  }

  public static String getGroupHead(String groupId) {
    String head = "";
    if (groups.get(groupId) != null) {
      head = groups.get(groupId).getGroupHead();
    }
    return head;
  }

  public static void addGroup(ChatGroup chatGroup) {
    if (chatGroup == null || StringUtil.isEmpty(chatGroup.getGroupId())) {
      return;
    }
    groups.put(chatGroup.getGroupId(), chatGroup);
  }

  /**
   * Returns the live shared map and not a copy, so changes a caller makes affect every reader.
   */
  public static Map<String, ChatGroup> getGroups() {
    return groups;
  }

  public static void clearGroups() {
    if (groups != null) {
      groups.clear();
    }
  }
}
