/*
 * Converts between protobuf messages and the SDK's value objects. Downlink message protocols
 * become MobileRcvMessage beans through buildMobileRcvMessageList, which maps each entry with
 * buildMobileRcvMessage. The uplink builders combine a client id, a message type and zero or more
 * apps, turning each app with buildActiveAppProtocol. Each builder returns null instead of
 * throwing when its required input is missing.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.util;

import com.lorsanex.xhmobile.xhpush.common.proto.ActiveAppProtocolProto.ActiveAppProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileDownProtocolProto.MobileDownProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileRcvMessageProtocolProto.MobileRcvMessageProtocol;
import com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto.MobileUpProtocol;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ProtoHelper {

	/**
	 * 构建消息对象
	 */
	public static MobileRcvMessage buildMobileRcvMessage(MobileRcvMessageProtocol msgProtocol) {
		// Returns null for a null protocol; otherwise it copies the body into content, along with
		// the id, app key, push and expire times and tag list.
		MobileRcvMessage megBean = null;
		if (msgProtocol != null) {
			megBean = new MobileRcvMessage();
			megBean.setContent(msgProtocol.getBody());
			megBean.setAppKey(msgProtocol.getAppKey());
			megBean.setExpireTime(msgProtocol.getExpireTime());
			megBean.setMessageId(msgProtocol.getMsgId());
			megBean.setPushTime(msgProtocol.getPushTime());
			megBean.setTagList(msgProtocol.getTagsList());
		}
		return megBean;
	}

	public static List<MobileRcvMessage> buildMobileRcvMessageList(MobileDownProtocol downProtocol) {
		List<MobileRcvMessage> msgList = null;
		// Returns null rather than an empty list when there is no protocol or it carries zero
		// messages, so callers must check for null.
		if (downProtocol != null && downProtocol.getReceiveMsgCount() > 0) {
			msgList = new ArrayList<MobileRcvMessage>();
			for (MobileRcvMessageProtocol msgProtocol : downProtocol.getReceiveMsgList()) {
				msgList.add(buildMobileRcvMessage(msgProtocol));
			}
		}
		return msgList;
	}

	/**
	 * 构建激活app协议
	 * 
	 * @param app
	 * @return
	 */
	public static ActiveAppProtocol buildActiveAppProtocol(MobileApp app) {
		ActiveAppProtocol protocol = null;
		// An app without an app key yields null; the user id is set only when present, while
		// lastMsgId is copied whenever a protocol is built.
		if (app != null && app.getAppKey() != null) {
			com.lorsanex.xhmobile.xhpush.common.proto.ActiveAppProtocolProto.ActiveAppProtocol.Builder builder = ActiveAppProtocol
					.newBuilder();
			builder.setAppKey(app.getAppKey());
			if (app.getUserId() != null)
				builder.setUserId(app.getUserId());
			builder.setLastMsgId(app.getLastMsgId());
			Set<String> tags = app.getTags();
			// Tags are added one at a time in the set's iteration order.
			if (tags != null && tags.size() > 0) {
				for (String tag : tags) {
					builder.addTags(tag);
				}

			}
			protocol = builder.build();
		}
		return protocol;
	}

	/**
	 * 构建上传协议
	 */
	public static MobileUpProtocol buildMobileUpProtocol(String clientId, String msgType) {
		MobileUpProtocol protocol = null;
		// Both clientId and msgType are required; if either is null, the method returns null and
		// builds nothing.
		if (msgType != null && clientId != null) {
			com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto.MobileUpProtocol.Builder builder = MobileUpProtocol
					.newBuilder();
			if (clientId != null)
				builder.setClientId(clientId);
			builder.setMsgType(msgType);
			protocol = builder.build();
		}
		return protocol;
	}

	/**
	 * 构建上传协议
	 */
	public static MobileUpProtocol buildMobileUpProtocol(String clientId, String msgType, Collection<MobileApp> apps) {
		MobileUpProtocol protocol = null;
		if (msgType != null && clientId != null) {
			com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto.MobileUpProtocol.Builder builder = MobileUpProtocol
					.newBuilder();
			if (clientId != null)
				builder.setClientId(clientId);
			builder.setMsgType(msgType);
			// Null or empty apps produce a protocol with no active apps; each app must have an app
			// key, since buildActiveAppProtocol returns null otherwise and protobuf builders
			// reject null elements.
			if (apps != null && apps.size() > 0) {
				for (MobileApp app : apps) {
					builder.addActiveApps(buildActiveAppProtocol(app));
				}
			}
			protocol = builder.build();
		}
		return protocol;
	}

	/**
	 * Same as the collection variant but adds at most one active app; a null app leaves the active
	 * app list empty.
	 */
	public static MobileUpProtocol buildMobileUpProtocol(String clientId, String msgType, MobileApp app) {
		MobileUpProtocol protocol = null;
		if (msgType != null && clientId != null) {
			com.lorsanex.xhmobile.xhpush.common.proto.MobileUpProtocolProto.MobileUpProtocol.Builder builder = MobileUpProtocol
					.newBuilder();
			if (clientId != null)
				builder.setClientId(clientId);
			builder.setMsgType(msgType);
			if (app != null) {
				builder.addActiveApps(buildActiveAppProtocol(app));
			}
			protocol = builder.build();
		}
		return protocol;
	}
}
