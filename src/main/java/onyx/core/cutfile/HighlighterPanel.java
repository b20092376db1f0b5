package onyx.core.cutfile;
