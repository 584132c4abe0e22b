package com.beltanex.njmu.domain;

/**
 * 图片
 */
public class PicDto {
}
