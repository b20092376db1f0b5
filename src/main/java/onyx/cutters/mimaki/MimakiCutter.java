package onyx.cutters.mimaki;

import java.io.File;

import onyx.cutter.ICutterType;
import onyx.framework.localization.LanguageResourceKey;

/**
 * The Mimaki CG cutters. They take the same HP-GL settings, ports and driver as the CJV cut head,
 * and every Mimaki model looks its strings up under this class.
 */
@LanguageResourceKey("cutters/mimaki")
public class MimakiCutter extends MimakiCJVCutter {

  public MimakiCutter(String desc, File store, ICutterType type) {
    super(desc, store, type);
  }
}
