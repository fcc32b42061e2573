package com.ju.lib.utils.system;

/**
 * Block counts of one file system as SystemInfo reads them from StatFs; sizes are in blocks of
 * blockSize bytes.
 */
public class SpaceInfo
{
    public final int blockSize;
    public final int blockCount;
    public final int freeBlock;
    public final int unfreeBlock;

    public SpaceInfo(int blockSize, int blockCount, int freeBlock, int unfreeBlock)
    {
        this.blockSize = blockSize;
        this.blockCount = blockCount;
        this.freeBlock = freeBlock;
        this.unfreeBlock = unfreeBlock;
    }
}
