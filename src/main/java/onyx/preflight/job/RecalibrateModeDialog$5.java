package onyx.preflight.job;

import onyx.framework.activeobject.IResponse;

class RecalibrateModeDialog$5 implements IResponse
{
  final RecalibrateModeDialog dialog;

  RecalibrateModeDialog$5(RecalibrateModeDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Nothing to do after reading, because performWork has already updated the controls.
   */
  public void respond()
  {
    return;
  }
}
