// Stand-in for TorrentFileInfo of the Xunlei downloadlib SDK, not served by any reachable
// registry. The project names it only as a type (MagnetConsumer), so it holds no members.
package com.xunlei.downloadlib.parameter;

public class TorrentFileInfo {
}
