// Stand-in for Umeng social's per-service state (com.umeng.socialize.bean.SocializeEntity);
// callers only receive it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
