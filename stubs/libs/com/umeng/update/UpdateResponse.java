// Stand-in for the unserved Umeng update SDK (com.umeng.update): the details of an available update.
package com.umeng.update;

public class UpdateResponse {
}
