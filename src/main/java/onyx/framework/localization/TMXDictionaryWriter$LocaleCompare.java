package onyx.framework.localization;
