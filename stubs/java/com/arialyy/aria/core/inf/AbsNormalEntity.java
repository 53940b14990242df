// Stand-in for com.arialyy.aria.core.inf.AbsNormalEntity of the Aria downloader core: the base
// type of a task's record (DownloadEntity here).
package com.arialyy.aria.core.inf;

public abstract class AbsNormalEntity {
}
