package com.lorsalia.xhpush;

interface IXhPush {
    void start(String appKey);
    void stop(String appKey);
    void setAppKey(String appKey, String userId);
    void setTags(String appKey, in List<String> tags);
}
