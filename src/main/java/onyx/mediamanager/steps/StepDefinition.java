package onyx.mediamanager.steps;

/**
 * All wizard steps with description and name available to the user.
 */
public enum StepDefinition
{
    /**
     * Each constant takes an id and two resource keys; the keys are resolved into text once, when
     * the enum is first loaded.
     */
    ADD_EDIT_MODE_STEP("AddEditModeStep", "add_edit_mode_title", "add_edit_mode_headline"),
    
    /**
     * Common step title and headline for a step that allows adding new modes to the media.
     */
    ADD_MODE_STEP("AddModeStep", "add_mode_title", "add_mode_headline"),
    
    BLACK_GENERATION_STEP("BlackGenerationStep", "blackgenerationprofile_step_title", "blackgenerationprofile_step_headline"),

    CALIBRATION_SWATCH_STEP("CalibrationSwatchStep", "calibration_swatch_step_title", //$NON-NLS-1$ //$NON-NLS-2$
            "calibration_swatch_step_headline"),

    EDIT_MEDIA_STEP("EditMediaStep", "edit_existing_media_title", "edit_existing_media_headline"),

    G7_CALIBRATION_STEP("G7CalibrationSwatchStep", "g7_calibration_swatch_step_title", //$NON-NLS-1$ //$NON-NLS-2$
            "g7_calibration_swatch_step_headline"),
    
    G7_VALIDATION_STEP("G7ValidationStep", "g7_validation_step_title", //$NON-NLS-1$ //$NON-NLS-2$
            "g7_validation_step_headline"),

    GREY_BALANCE_PROFILE_STEP("GreyBalanceProfileStep", "greybalanceprofile_step_title", //$NON-NLS-1$ //$NON-NLS-2$
            "greybalanceprofile_step_headline"),

    GREY_BALANCE_TABLE_STEP("GreyBalanceTableStep", "greybalancetable_step_title", "greybalancetable_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    ICC_SWATCH_STEP("ICCSwatchStep", "icc_swatch_step_title", "icc_swatch_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$
    
    ICC_REVISED_SWATCH_STEP("ICCRevisedSwatchStep", "icc_revised_swatch_step_title", "icc_revised_swatch_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$
    
    INK_LIMITS_SWATCH_STEP("InkLimitsSwatchStep", "inklimits_swatch_step_title", "inklimits_swatch_step_headline"),

    /**
     * Shares its title and headline keys with INK_RESTRICTIONS_STEP; only the id tells them apart.
     */
    NEW_INK_RESTRICTIONS_STEP("NewInkRestrictionsStep", "restrictions_step_title", "restrictions_step_headline"),
    
    INK_RESTRICTIONS_STEP("InkRestrictionsWrapperStep", "restrictions_step_title", "restrictions_step_headline"),
    
    /**
     * Uses the same text keys as MODE_CREATED_FINISHED_STEP, and MEDIA_EDIT_MODE_SUCCESS_STEP the
     * same as MODE_EDIT_FINISHED_STEP.
     */
    MEDIA_ADD_MODE_SUCCESS_STEP("MediaAddModeSuccessStep", "mode_creation_success_title", "mode_creation_success_headline"),

    MEDIA_EDIT_MODE_SUCCESS_STEP("MediaEditModeSuccessStep", "mode_edited_success_title", "mode_edited_success_headline"),

    MEDIA_FOR_MODE_STEP("MediaForModeStep", "select_media", "media_for_mode_headline"),
    
    MEDIA_SETTINGS_STEP("MediaSettingsStep", "basic_settings_step_title", "basic_settings_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    MODE_CREATED_FINISHED_STEP("ModeCreateFinishedStep", "mode_creation_success_title", "mode_creation_success_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    MODE_EDIT_FINISHED_STEP("ModeEditFinishedStep", "mode_edited_success_title", "mode_edited_success_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    MODE_SETTINGS_STEP("ModeSettingsStep", "define_basic_settings_step_title", "define_basic_settings_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$
    
    NEW_MEDIA_STEP("NewMediaStep", "new_media_step_title", "new_media_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    PRINTER_SETTINGS_STEP("PrinterSettingsStep", "printer_media_settings", "printer_media_settings_colon"), //$NON-NLS-1$ //$NON-NLS-2$

    PRINT_TEST_IMAGE_STEP("PrintTestImageStep", "test_image_step_title", "test_image_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    RECALIBRATION_SWATCH_STEP("RecalibrationSwatchStep", "recalibrate_swatch_step_title", //$NON-NLS-1$ //$NON-NLS-2$
    		"recalibrate_swatch_step_headline"),

    SELECT_MODE_STEP("SelectModeStep", "select_mode_step_title", "select_mode_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    TRANSITION_CONTROL_STEP("TransitionControlStep", "transition_control_step_title", "transition_control_step_headline"),

    /**
     * VAR_DOT_TRANSITION_STEP reuses these keys, so the two steps show the same text.
     */
    TRANSITIONS_STEP("TransitionsStep", "transition_step_title", "transition_step_headline"), //$NON-NLS-1$ //$NON-NLS-2$

    VAR_DOT_TRANSITION_STEP("VarDotTransitionsStep", "transition_step_title", "transition_step_headline"); //$NON-NLS-1$ //$NON-NLS-2$

    private String id;

    private String name;

    private String description;

    StepDefinition(final String id, final String nameKey, final String descriptionKey)
    {
        this.id = id;
        // The localized text is fixed when the enum is loaded; changing the language later does
        // not update these strings.
        this.name = StepUtils.getString(nameKey);
        this.description = StepUtils.getString(descriptionKey);
    }

    /**
     * Returns the id of this step.
     * 
     * @return the id of this step.
     */
    public final String getID()
    {
        return id;
    }

    /**
     * Returns the name of this step.
     * 
     * @return the name of this step.
     */
    public final String getName()
    {
        return name;
    }

    /**
     * Returns the description of this step.
     * 
     * @return the description of this step.
     */
    public final String getDescription()
    {
        return description;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        // Returns the localized name, so the text can differ between languages; use getID for a
        // stable key.
        return getName();
    }
}
