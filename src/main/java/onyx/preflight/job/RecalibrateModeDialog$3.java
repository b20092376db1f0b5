package onyx.preflight.job;

import onyx.framework.activeobject.IResponse;

class RecalibrateModeDialog$3 implements IResponse
{
  final RecalibrateModeDialog dialog;

  RecalibrateModeDialog$3(RecalibrateModeDialog dialog)
  {
    this.dialog = dialog;
  }

  /**
   * Nothing to do after printing, because performWork has already updated the controls.
   */
  public void respond()
  {
    return;
  }
}
