/*
 * Carries out one cut request for a worker. performWork picks one of three strategies based on
 * what the cutter driver reports it supports: the whole cut file first, then layer by layer, then
 * path by path. Each strategy settles on a layer setting, loads it, opens the driver and sends
 * work, calling checkCancel on the service's worker before each step and posting status text to
 * the service. A Swing timer, started after the driver opens, reports currentWorkCount over
 * totalWorkCount as a percentage. Errors become a FAILED result with a message dialog,
 * interruption becomes CANCELLED, and the finally block stops the timer and closes the driver
 * whenever driverOpen was set.
 */
package onyx.cutserver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.Timer;

import onyx.core.cutfile.CutFile;
import onyx.core.cutfile.CutPathSorter;
import onyx.cutfile.ICutLayer;
import onyx.cutfile.ICutPath;
import onyx.cutter.ICutLayerSetting;
import onyx.cutter.ICutter;
import onyx.cutter.ICutterDriver;
import onyx.cutter.ICutterDriver.SupportedFeature;
import onyx.cutter.exceptions.CutterException;
import onyx.cutter.exceptions.CutterSettingException;
import onyx.framework.activeobject.IWorkMessage;
import onyx.framework.activeobject.Worker;
import onyx.framework.controls.dialogs.MessageDialog;
import onyx.framework.ui.OnyxApp;

/**
 * The worker message that performs the cutting process.
 * 
 * @see Worker worker.
 * 
 */
class CutWorkerMessage implements ActionListener, IWorkMessage {
    private CutFile cutFile;
    private ICutter cutter;
    /**
     * Created from the request's cutter in the constructor; package-visible so WorkerProgressProxy
     * can embed its status UI.
     */
    ICutterDriver driver;
    private ICutLayerSetting settings;
    /**
     * True from just before open until close in the finally block, so even an open that throws is
     * followed by a close attempt.
     */
    private boolean driverOpen;
    /**
     * Units of work for the chosen strategy: paths, layers, or 1 for a whole file;
     * currentWorkCount counts the units already sent.
     */
    private int totalWorkCount;
    private int currentWorkCount;
    /**
     * Starts as WORKING; the catch blocks in performWork set FAILED or CANCELLED.
     */
    private WorkerResult workerResult;
    private Timer timer;
    private final CutService service;
    
    public CutWorkerMessage(CutService service, CutServiceRequest request) {
        this.service = service;
        driverOpen = false;
        this.cutFile = request.cutFile;
        this.cutter = request.cutter;
        this.driver = request.cutter.createDriver();
        // The request's setting cast to a layer setting; it may be null, in which case each
        // strategy picks one from the cutter.
        this.settings = (ICutLayerSetting) request.cutterSetting;
        this.workerResult = WorkerResult.WORKING;
        
        // Fires every 300 ms once started; actionPerformed turns the counts into a progress
        // report.
        timer = new Timer(300, this);
    }

    public void performWork(Worker worker) {
        try {
            // Preference order is whole file, then layers, then individual paths; the first
            // supported feature wins.
            if (driver.driverSupports(SupportedFeature.CUTFILE)) {
                cutFile();
            } else if (driver.driverSupports(SupportedFeature.CUTLAYER)) {
                cutLayers();
            } else {
                cutPaths();
            }
        } catch (CutterSettingException e) {
            if(e.getMessage() != null) {
                MessageDialog messageDialog = new MessageDialog(e.getMessage(), "", MessageDialog.ERROR_MESSAGE);
                messageDialog.showDialog(true);
            }
            setResult(WorkerResult.FAILED);
        } catch (IOException e) {
            if(e.getMessage() != null) {
                MessageDialog messageDialog = new MessageDialog(e.getMessage(), "", MessageDialog.ERROR_MESSAGE);
                messageDialog.showDialog(true);
            }
            setResult(WorkerResult.FAILED);
        } catch (CutterException e) {
            if(e.getMessage() != null) {
                MessageDialog messageDialog = new MessageDialog(e.getMessage(), "", MessageDialog.ERROR_MESSAGE);
                messageDialog.showDialog(true);
            }
            setResult(WorkerResult.FAILED);
        } catch (InterruptedException e) {
            setResult(WorkerResult.CANCELLED);
        } finally {
            // Cleanup runs on every exit: the timer is stopped and, if open was attempted, the
            // driver is closed; errors while closing are swallowed so the result set above stands.
            try {
                if (timer.isRunning()) timer.stop();
                if (driverOpen) {
                    service.setWorkerProgress(service.getString("closing_comm"), 0);
                    driver.close();
                    driverOpen = false;
                }
            } catch (IOException e) {
                // DO NOTHING
            } catch (CutterException e) {
                // DO NOTHING
            } catch (InterruptedException e) {
                // DO NOTHING
            }
        }
    }

    private void cutPaths() throws IOException, InterruptedException, CutterException, CutterSettingException {
        // Build path collection
        Map<ICutLayerSetting, Collection<ICutPath>> paths = new HashMap<ICutLayerSetting, Collection<ICutPath>>();
        // With multilayer settings, each layer's paths are keyed by that layer's own setting;
        // layers whose setting names resolve to the same setting share one entry.
        if (driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS)) {
            for (ICutLayer curLayer : cutFile.getLayers()) {
                ICutLayerSetting layerSetting = cutter.getCutLayerSetting(curLayer.getCutLayerSettingName());
                Collection<ICutPath> layerPaths = paths.get(layerSetting);
                if (layerPaths == null) {
                    layerPaths = new LinkedList<ICutPath>();
                    paths.put(layerSetting, layerPaths);
                }
                layerPaths.addAll(curLayer.getPaths());
            }
        } else {
            Collection<ICutPath> cutPaths = new LinkedList<ICutPath>();
            for (ICutLayer curLayer : cutFile.getLayers()) {
                cutPaths.addAll(curLayer.getPaths());
            }
            // Without multilayer settings, the paths of every layer go under the single request
            // setting as one entry.
            paths.put(settings, cutPaths);
        }
        
        // Must have a cutter setting
        if (settings == null) {
            // Falls back to the cutter's first available setting.
            settings = cutter.getCutLayerSettings().iterator().next();
        }
        
        // Sort all paths
        if (OnyxApp.getProperty("sort_cut_paths", "true").equals("true")) {
            Map<ICutLayerSetting, Collection<ICutPath>> sortedPaths = new HashMap<ICutLayerSetting, Collection<ICutPath>>();
            for (Entry<ICutLayerSetting, Collection<ICutPath>> curEntry : paths.entrySet()) {
                sortedPaths.put(curEntry.getKey(), CutPathSorter.sortPaths(CutPathSorter.SortType.TOP_TO_BOTTOM, 
                        curEntry.getValue()));
            }
            paths.clear();
            paths.putAll(sortedPaths);
        }
        
        //Determine number of work messages
        totalWorkCount = 0;
        // The total is the path count across all entries, so entries of 5 and 3 paths give 8.
        for (Entry<ICutLayerSetting, Collection<ICutPath>> curEntry : paths.entrySet()) {
            totalWorkCount += curEntry.getValue().size();
        }
        currentWorkCount = 0;
        
        // To update progress
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("loading_settings"), 0);
        // The main setting is loaded before the driver opens; in multilayer mode each group's
        // setting is loaded again inside the loop.
        driver.loadLayerSettings(settings);
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("opening_comm"), 0);
        driverOpen = true; //Set this immediately. Close should always be called.
        driver.open(cutFile);
        timer.start();
        
        // In multilayer mode each setting group is loaded before its paths are sent; groups come
        // in the HashMap's iteration order.
        if (driver.driverSupports(SupportedFeature.MULTILAYERSETTINGS)) {
            for (Entry<ICutLayerSetting, Collection<ICutPath>> curEntry : paths.entrySet()) {
                checkCancel(service.worker);
                service.setWorkerProgress(service.getString("loading_settings"), 0);
                driver.loadLayerSettings(curEntry.getKey());
                
                checkCancel(service.worker);
                service.setWorkerProgress(service.getString("send_layer"), 0);
                // The count rises by one per path, so the timer shows progress path by path.
                for (ICutPath curPath : curEntry.getValue()) {
                    checkCancel(service.worker);
                    driver.cut(curPath);
                    currentWorkCount += 1;
                }
            }
        } else {
            checkCancel(service.worker);
            service.setWorkerProgress(service.getString("send_cutpath"), 0);
            
            for (Entry<ICutLayerSetting, Collection<ICutPath>> curEntry : paths.entrySet()) {
                for (ICutPath curPath : curEntry.getValue()) {
                    checkCancel(service.worker);
                    driver.cut(curPath);
                    currentWorkCount += 1;
                }
            }
        }
        
        // The timer is stopped before the final status, so a late percentage report cannot replace
        // the closing text.
        timer.stop();
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("closing_comm"), 0);
    }
    
    private void cutLayers() throws IOException, InterruptedException, CutterException, CutterSettingException {
        List<ICutLayer> layers = new LinkedList<ICutLayer>();
        for (ICutLayer curLayer : cutFile.getLayers()) {
            ICutLayerSetting layerSetting = null;
            // The first layer whose setting name resolves becomes the default; later layers leave
            // it unchanged.
            if (settings == null) {
                layerSetting = cutter.getCutLayerSetting(curLayer.getCutLayerSettingName());
                if (layerSetting != null) settings = layerSetting;
            }
            layers.add(curLayer);
        }
        
        // Must have a cutter setting
        if (settings == null) {
            settings = cutter.getCutLayerSettings().iterator().next();
        }
        
        // One unit per layer, so four layers advance progress in steps of 25%.
        totalWorkCount =  layers.size();
        currentWorkCount = 0;
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("loading_settings"), 0);
        driver.loadLayerSettings(settings);
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("opening_comm"), 0);
        driverOpen = true; //Set this immediately. Close should always be called.
        driver.open(cutFile);
        timer.start();
        
        for (ICutLayer curLayer : layers) {
            checkCancel(service.worker);
            service.setWorkerProgress(service.getString("loading_settings"), 0);
            
            ICutLayerSetting layerSetting = null;
            // Each layer uses its own setting when its name resolves, otherwise the default chosen
            // above.
            if((layerSetting = cutter.getCutLayerSetting(curLayer.getCutLayerSettingName())) == null)
                layerSetting = settings;
            
            driver.loadLayerSettings(layerSetting);

            checkCancel(service.worker);
            service.setWorkerProgress(service.getString("sending_layer"), 0);
            driver.cut(curLayer);
            currentWorkCount += 1;
        }
        
        timer.stop();
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("closing_comm"), 0);
    }
    
    private void cutFile() throws IOException, InterruptedException, CutterException, CutterSettingException {
        for (ICutLayer curLayer : cutFile.getLayers()) {
            // The default is picked the same way as in cutLayers: the first layer setting that
            // resolves, else the cutter's first setting.
            if (settings == null) {
                ICutLayerSetting cutSettings = cutter.getCutLayerSetting(curLayer.getCutLayerSettingName()); 
                if (cutSettings != null) settings = cutSettings;
            }
        }
        
        // Must have a cutter setting
        if (settings == null) {
            settings = cutter.getCutLayerSettings().iterator().next();
        }
        
        // The whole file is one unit, so percentage reports read 0.0% while the file is being
        // sent.
        totalWorkCount =  1;
        currentWorkCount = 0;
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("loading_settings"), 0);
        driver.loadLayerSettings(settings);
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("opening_comm"), 0);
        driverOpen = true; //Set this immediately. Close should always be called.
        driver.open(cutFile);
        timer.start();
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("sending_cutfile"), 0);
        driver.cut(cutFile);
        currentWorkCount += 1;
        
        timer.stop();
        
        checkCancel(service.worker);
        service.setWorkerProgress(service.getString("closing_comm"), 0);
    }
    
    private void setResult(WorkerResult workerResult) {
        this.workerResult = workerResult; 
    }
    
    /**
     * Read by CutService.workerComplete once the worker has finished.
     */
    final WorkerResult getResult() {
        return workerResult;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            DecimalFormat df = new DecimalFormat("0.0");
            // Trace: 3 of 8 paths sent gives 0.375, formatted with one decimal as 37.5%, and the
            // proxy then shows 375 of 1000.
            double progress = (double) currentWorkCount / (double) totalWorkCount; 
            String progressPerc = df.format(progress * 100) + '%';
            service.setWorkerProgress(progressPerc, progress);
        }
    }

    private void checkCancel(Worker worker) throws InterruptedException {
        // Turns the worker's termination check into an InterruptedException, so a strategy stops
        // at its next step and performWork reports CANCELLED.
        if(worker.checkTerminate()) throw new InterruptedException();
    }
}
