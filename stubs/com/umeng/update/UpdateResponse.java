// Stand-in for Umeng update's result (com.umeng.update.UpdateResponse). Callers only pass it on;
// the stand-in never has an update package to describe.
package com.umeng.update;

public class UpdateResponse {
}
