/*
 * Holds one image folder: its name, its image count and its items.
 */
package com.dravolor.photo.util;

import java.util.List;

/**
 * 封装图片数据，包括每个图片及相应的图片所属文件夹名称、所包含的图片数量等等的信息
 *
 */
public class ImageBucket {
    public int count = 0;// 图片数量
    public String bucketName;// 图片所属的文件夹名称
    public List<ImageItem> imageList;// 图片文件夹中图片的信息集合
}
