/*
 * Holds the controls of one form page, built from the MFPGD rows for the dialog's window, a page
 * id and a section. Each control sits in one ordered list, in a typed array with its own counter,
 * and, for focusable types, in a focus list. load runs loadPageControls, or reads cursors the
 * caller has already queried. It sizes the typed arrays from per-type counts, then creates the
 * controls in PGDFOR order; attach and detach bind those controls to the child views of a
 * PageLayout. The lookup, refresh, pause and clear methods walk nested pages held by sub-forms,
 * form sections and tab sets recursively. applyAttribute changes one property by numeric code and
 * can move a control to another page through removeControl and addControl, which keep all three
 * lists in step.
 */
package com.milerel.kclientlibv50;

import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import common.util.UiTask;

/**
 * Type codes select the typed array a control lives in: 1 labels, 2 edit fields, 3 check boxes, 4
 * radio buttons, 5 push buttons, 6 list boxes, 7 spinners, 8 option groups, 9 tab panels, 10 combo
 * boxes, 11 image text, 12 grids, 13 sub-forms, 14 drawing panels, 15 form sections, 16 tab sets,
 * 17 image fields. In every case the matching counter, not the array length, bounds the valid
 * entries, because removeControl shrinks the counters without shrinking the arrays.
 */
public class ControlPage 
{
    TabSetControl[] tabSets;
    ImageField[] imageFields;
    int imageCount;
    FormSection[] aFormSections;
    int aFormSectionCount;
    int subPageCount;
    SubFormControl[] subPages;
    int aSpinnerCount;
    SpinnerControl[] aSpinners;
    DrawingPanel[] aDrawingPanels;
    int drawingCount;
    int aComboBoxCount;
    ComboBoxControl[] comboBoxes;
    int aOptionCount;
    OptionGroup[] optionGroups;
    int aCheckCount;
    CheckBoxControl[] aCheckBoxes;
    int aImageTextCount;
    ImageTextControl[] imageTexts;
    int aRadioCount;
    RadioButtonControl[] radioButtons;
    int aGridCellCount;
    GridControl[] gridCells;
    int aListBoxCount;
    ListBoxControl[] listBoxes;
    int aTabPanelCount;
    TabPanel[] tabPanels;
    /**
     * Number of valid entries in focusOrder; load sets it from the type counts and removeControl
     * and addControl change it one at a time.
     */
    int focusCount;
    /**
     * Controls that can take keyboard focus, in load order; updateFocusOrder filters this list and
     * chains the next-focus ids of the surviving views.
     */
    BaseControl[] focusOrder;
    int aEditFieldCount;
    EditField[] editFields;
    int aPushButtonCount;
    PushButton[] pushButtons;
    /**
     * Number of valid entries in controls; load, addControl and removeControl keep it equal to the
     * controls actually held.
     */
    int controlCount;
    /**
     * Every control of the page in PGDFOR order; attach pairs entry i with child i of the layout,
     * and all by-id and by-name lookups scan this list first.
     */
    BaseControl[] controls;
    int tabSetCount;
    int aLabelFieldCount;
    LabelField[] labelFields;

    /**
     * Only hasActiveChild reads anchorStart and anchorEnd, asking the page each one points to.
     */
    FormSection anchorStart;
    TabSetControl anchorEnd;
    boolean initialized;
    /**
     * Copy of load's withlayout flag.
     */
    boolean hasLayout;
    /**
     * Built by load when withlayout is set, or set by attach; applyAttribute adds and removes
     * control views on it when moving controls between pages.
     */
    AbsoluteLayout layout;
    /**
     * Owning dialog; applyAttribute reads its currentEvent, layoutIndex and mainPage.
     */
    CMyFormDlg dialog;
    SubFormControl activeChild;
    /**
     * Incremented once for each control load creates and passed to BaseControl.create, so it keeps
     * counting across repeated loads of the same page.
     */
    int ordinal;

    public ControlPage()
    {
        // Starts with no controls; focusCount and focusOrder are not set here and keep Java's
        // defaults of 0 and null until load or addControl changes them.
        anchorStart=null;
        anchorEnd=null;
        controls=null;
        pushButtons=null;
        editFields=null;
        labelFields=null;
        listBoxes=null;
        tabPanels=null;
        comboBoxes=null;
        imageTexts=null;
        aCheckBoxes=null;
        optionGroups=null;
        aSpinnerCount= 0;
        radioButtons=null;
        gridCells=null;
        subPages=null;
        aDrawingPanels=null;
        aFormSections=null;
        tabSets=null;
        imageFields=null;

        imageCount= 0;
        tabSetCount= 0;
        aFormSectionCount= 0;
        drawingCount= 0;
        subPageCount= 0;
        aGridCellCount= 0;
        aRadioCount= 0;
        aSpinnerCount= 0;
        aOptionCount= 0;
        aCheckCount= 0;
        aImageTextCount= 0;
        aComboBoxCount= 0;
        aTabPanelCount= 0;
        aListBoxCount= 0;
        aEditFieldCount= 0;
        aPushButtonCount= 0;
        aLabelFieldCount= 0;
        controlCount= 0;

        initialized=false;
        hasLayout=false;
        layout=null;
        activeChild=null;
        ordinal=0;
    }
    /**
     * Runs two queries on the caller's cursors and leaves the rows in them for load to read. cont
     * gets one row per control type with that type's count, and cont2 gets one full row per
     * control, ordered by PGDFOR. The cursors are not closed here. Returns an empty string on
     * success, otherwise a message followed by the failing cursor's lastError.
     */
    static String loadPageControls(CMyFormDlg cdlg,
                                   int page_id,
                                   int sec_ind,
                                   DbCursor cont,
                                   DbCursor cont2)
    {
        // Column 0 is the type code and column 1 the number of controls of that type; load reads
        // them in that order.
        if(!cont.query("Select PGDTIP, Count(*) From "+cdlg.tablePrefix+"MFPGD Where PGDIDJ = "+cdlg.windowId
                +" And PGDPID="+CUtil.sqlInt(page_id)+" And PGDSEC="+CUtil.sqlInt(sec_ind)
                +" Group By PGDTIP"))
            return "Error reading the controls of the page!\r\n"+cont.lastError;
//      Loaded the counters for each type of control on page
        if(!cont2.query("Select PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, PGDHGT, PGDHDD, PGDEDT, PGDIM1, PGDFNT, " +
                "PGDFNS, PGDFNC, PGDFNP, PGDJTF, PGDFCR, PGDBCR, PGDSTP, PGDMSK, PGDDFV, PGDMNL, PGDMXL, PGDMNV, " +
                "PGDMXV, PGDLHG, PGDIPT, PGDMND, PGDFOR, PGDTXT, PGDDSC, PGDFCE, PGDSVR, PGDSID, PGDSFD, PGDDFD, " +
                "PGDTID, PGDTFD, PGDPTH, PGDPLN, PGDNOM, PGDSHD, PGDDEC, PGDSLV, PGDEVN, PGDTOS, PGDSQA, PGDOPT, " +
                "PGDCTB, PGDCCL, PGDORB, PGDFLT, PGDLEP, PGDIDP, PGDBDR, PGDBDE, PGDTPM, PGDIM2, PGDTPC, PGDLNS, " +
                "PGDIMX, PGDIMY, PGDXP2, PGDYP2, PGDWD2, PGDHG2, PGDANE, PGDATF, PGDMKV, PGDFVR, PGDSGL, PGDADS, " +
                "PGDRHT, PGDTPB, PGDORC, PGDERC, PGDSRB, PGDSLT, PGDDET, PGDLCR, PGDSTC, PGDELH, PGDIMW, PGDIMH, " +
                "PGDITX, PGDITY, PGDITW, PGDITH, PGDRDC, PGDCRP, PGDCRL, PGDPID, PGDLOP, PGDLOL, PGDCWP, PGDCWL, " +
                "PGDCHP, PGDCHL, PGDSFS, PGDDBP, PGDTX1, PGDTX0, PGDBDC, PGDBSH, PGDNCP, PGDNCL, PGDHTX, PGDFS2, " +
                "PGDWRP, PGDSFC, PGDSFP, PGDSBC, PGDBDS, PGDIX2, PGDIY2, PGDIW2, PGDIH2, PGDTX2, PGDTY2, PGDTW2, " +
                "PGDTH2, PGDOPC, PGDMLN, PGDCIM, PGDFPS, PGDIMD, PGDRH2, PGDSWP, PGDHAL, PGDDTC, PGDHTC, PGDSCS, " +
                "PGDKDA, PGDACL From "+cdlg.tablePrefix+"MFPGD Where PGDIDJ = "+cdlg.windowId+" And PGDPID="+CUtil.sqlInt(page_id)
                +" And PGDSEC="+CUtil.sqlInt(sec_ind)+" Order By PGDFOR Asc"))
            return "Error reading the controls of the page!\r\n"+cont2.lastError;
        // An empty string means both queries succeeded; load tests for exactly this value.
        return "";
    } // static loadPageControls()
    /**
     * Appends a control built elsewhere; applyAttribute uses it when it moves a control onto this
     * page. Each list grows by one through a full copy, so adding n controls one by one copies on
     * the order of n squared references. The control is added to the end of the general list, to
     * the focus list when its type is 2, 3, 4, 6, 8, 9 or 14, and to the typed array for its type.
     * A type code outside 1 to 17 reaches only the general list.
     */
    void addControl(BaseControl nwctrl)
    {
        BaseControl[] tmp;
        int indx;

        // Example: with controlCount 3 the new array has 4 slots, slots 0 to 2 are copied, and the
        // new control goes into slot 3 once the count becomes 4.
        tmp=new BaseControl[controlCount+ 1];
        for(indx= 0; indx<controlCount; indx++)
            tmp[indx]=controls[indx];
        controls=tmp;
        ++controlCount;
        controls[controlCount-  1]=nwctrl;
        if(nwctrl.type== 2||nwctrl.type== 3||nwctrl.type== 4
                ||nwctrl.type== 6||nwctrl.type== 8||nwctrl.type== 9
                ||nwctrl.type== 14)
        {
            // Same grow-by-one copy for the focus list, so the new control becomes the last one in
            // the focus chain the next time updateFocusOrder runs.
            tmp=new BaseControl[focusCount+ 1];
            for(indx= 0; indx<focusCount; indx++)
                tmp[indx]=this.focusOrder[indx];
            focusOrder=tmp;
            ++focusCount;
            focusOrder[focusCount-  1]=nwctrl;
        }
        // Each case repeats the copy-and-append step on its own typed array and counter, casts
        // nwctrl to that type, and returns.
        switch(nwctrl.type)
        {
            case 1:
            {
                LabelField[] nw;

                nw=new LabelField[aLabelFieldCount+ 1];
                for(indx= 0; indx<aLabelFieldCount; indx++)
                    nw[indx]=this.labelFields[indx];
                labelFields=nw;
                ++aLabelFieldCount;
                labelFields[aLabelFieldCount-  1]=(LabelField)nwctrl;
                return;
            }// case 1
            case 2:
            {
                EditField[] nw;

                nw=new EditField[aEditFieldCount+ 1];
                for(indx= 0; indx<aEditFieldCount; indx++)
                    nw[indx]=editFields[indx];
                editFields=nw;
                ++aEditFieldCount;
                editFields[aEditFieldCount-  1]=(EditField)nwctrl;
                return;
            }// case 2
            case 3:
            {
                CheckBoxControl[] nw;

                nw=new CheckBoxControl[aCheckCount+ 1];
                for(indx= 0; indx<aCheckCount; indx++)
                    nw[indx]=aCheckBoxes[indx];
                aCheckBoxes=nw;
                ++aCheckCount;
                aCheckBoxes[aCheckCount-  1]=(CheckBoxControl)nwctrl;
                return;
            }// case 3
            case 4:
            {
                RadioButtonControl[] nw;

                nw=new RadioButtonControl[aRadioCount+ 1];
                for(indx= 0; indx<aRadioCount; indx++)
                    nw[indx]=radioButtons[indx];
                radioButtons=nw;
                ++aRadioCount;
                radioButtons[aRadioCount-  1]=(RadioButtonControl)nwctrl;
                return;
            }// case 4
            case 5:
            {
                PushButton[] nw;

                nw=new PushButton[aPushButtonCount+ 1];
                for(indx= 0; indx<aPushButtonCount; indx++)
                    nw[indx]=pushButtons[indx];
                pushButtons=nw;
                ++aPushButtonCount;
                pushButtons[aPushButtonCount-  1]=(PushButton)nwctrl;
                return;
            }// case 5
            case 6:
            {
                ListBoxControl[] nw;

                nw=new ListBoxControl[aListBoxCount+ 1];
                for(indx= 0; indx<aListBoxCount; indx++)
                    nw[indx]=listBoxes[indx];
                listBoxes=nw;
                ++aListBoxCount;
                listBoxes[aListBoxCount-  1]=(ListBoxControl)nwctrl;
                return;
            }// case 6
            case 7:
            {
                SpinnerControl[] nw;

                nw=new SpinnerControl[aSpinnerCount+ 1];
                for(indx= 0; indx<aSpinnerCount; indx++)
                    nw[indx]=aSpinners[indx];
                aSpinners=nw;
                ++aSpinnerCount;
                aSpinners[aSpinnerCount-  1]=(SpinnerControl)nwctrl;
                return;
            }// case 7
            case 8:
            {
                OptionGroup[] nw;

                nw=new OptionGroup[aOptionCount+ 1];
                for(indx= 0; indx<aOptionCount; indx++)
                    nw[indx]=optionGroups[indx];
                optionGroups=nw;
                ++aOptionCount;
                optionGroups[aOptionCount-  1]=(OptionGroup)nwctrl;
                return;
            }// case 8
            case 9:
            {
                TabPanel[] nw;

                nw=new TabPanel[aTabPanelCount+ 1];
                for(indx= 0; indx<aTabPanelCount; indx++)
                    nw[indx]=tabPanels[indx];
                tabPanels=nw;
                ++aTabPanelCount;
                tabPanels[aTabPanelCount-  1]=(TabPanel)nwctrl;
                return;
            }// case 9
            case 10:
            {
                ComboBoxControl[] nw;

                nw=new ComboBoxControl[aComboBoxCount+ 1];
                for(indx= 0; indx<aComboBoxCount; indx++)
                    nw[indx]=comboBoxes[indx];
                comboBoxes=nw;
                ++aComboBoxCount;
                comboBoxes[aComboBoxCount-  1]=(ComboBoxControl)nwctrl;
                return;
            }// case 10
            case 11:
            {
                ImageTextControl[] nw;

                nw=new ImageTextControl[aImageTextCount+ 1];
                for(indx= 0; indx<aImageTextCount; indx++)
                    nw[indx]=imageTexts[indx];
                imageTexts=nw;
                ++aImageTextCount;
                imageTexts[aImageTextCount-  1]=(ImageTextControl)nwctrl;
                return;
            }// case 11
            case 12:
            {
                GridControl[] nw;

                nw=new GridControl[aGridCellCount+ 1];
                for(indx= 0; indx<aGridCellCount; indx++)
                    nw[indx]=gridCells[indx];
                gridCells=nw;
                ++aGridCellCount;
                gridCells[aGridCellCount-  1]=(GridControl)nwctrl;
                return;
            }// case 12
            case 13:
            {
                SubFormControl[] nw;

                nw=new SubFormControl[subPageCount+ 1];
                for(indx= 0; indx<subPageCount; indx++)
                    nw[indx]=subPages[indx];
                subPages=nw;
                ++subPageCount;
                subPages[subPageCount-  1]=(SubFormControl)nwctrl;
                return;
            }// case 13
            case 14:
            {
                DrawingPanel[] nw;

                nw=new DrawingPanel[drawingCount+ 1];
                for(indx= 0; indx<drawingCount; indx++)
                    nw[indx]=aDrawingPanels[indx];
                aDrawingPanels=nw;
                ++drawingCount;
                aDrawingPanels[drawingCount-  1]=(DrawingPanel)nwctrl;
                return;
            }// case 14
            case 15:
            {
                FormSection[] nw;

                nw=new FormSection[aFormSectionCount+ 1];
                for(indx= 0; indx<aFormSectionCount; indx++)
                    nw[indx]=aFormSections[indx];
                aFormSections=nw;
                ++aFormSectionCount;
                aFormSections[aFormSectionCount-  1]=(FormSection)nwctrl;
                return;
            }// case 15
            case 16:
            {
                TabSetControl[] nw;

                nw=new TabSetControl[tabSetCount+ 1];
                for(indx= 0; indx<tabSetCount; indx++)
                    nw[indx]=tabSets[indx];
                tabSets=nw;
                ++tabSetCount;
                tabSets[tabSetCount-  1]=(TabSetControl)nwctrl;
                return;
            }// case 16
            case 17:
            {
                ImageField[] nw;

                nw=new ImageField[imageCount+ 1];
                for(indx= 0; indx<imageCount; indx++)
                    nw[indx]=imageFields[indx];
                imageFields=nw;
                ++imageCount;
                imageFields[imageCount-  1]=(ImageField)nwctrl;
                return;
            }// case 17
        }// switch type
    } // addControl
// Update the focus ordering of the form, for keys down or next
// Only considers enabled controls and first level ones (no sub-pages etc..)
    public void updateFocusOrder()
    {
        BaseControl[] tmp;
        int indx, count;

        // tmp is sized for every focus entry, but only its first count slots are filled, with the
        // controls that pass the filter below.
        tmp=new BaseControl[focusCount];
        count= 0;
        for(indx= 0; indx<focusCount; indx++)
        {
            // Skips empty slots, controls without a view, PassiveView views, and views that are
            // not visible, not focusable or not enabled. The survivors keep their order from
            // focusOrder.
            if(focusOrder[indx]==null ||focusOrder[indx].getView()==null
                    ||focusOrder[indx].getView()instanceof PassiveView
                    ||focusOrder[indx].getView().getVisibility()!=View.VISIBLE
                    ||focusOrder[indx].getView().isFocusable()==false
                    ||focusOrder[indx].getView().isEnabled()==false)
                continue;
            tmp[count]=focusOrder[indx];
            ++count;
        }// for indx
        // Only one control
        if(count== 1)
        {
            // With a single eligible control both next-focus ids are cleared, so focus does not
            // move off it by down or next.
            tmp[0].getView().setNextFocusDownId(View.NO_ID);
            tmp[0].getView().setNextFocusForwardId(View.NO_ID);
            return;
        }//if one control
        // Set focus down for all but last
        for(indx= 0; indx<count- 1; indx++)
        {
            // Any exception while linking one pair is swallowed, so the remaining pairs are still
            // linked.
            try
            {
                tmp[indx].getView()
                        .setNextFocusDownId(tmp[indx+1].getView().getId());
                tmp[indx].getView()
                        .setNextFocusForwardId(tmp[indx+1].getView().getId());
            }
            catch(Exception e){}
        }// for indx
        // Focus of the last control wraps to the first
        if(count>1)
        {
            // The last survivor points back to the first, so repeated down or next keys cycle
            // through the page.
            try
            {
                tmp[count- 1].getView().setNextFocusDownId(tmp[0].getView().getId());
                tmp[count- 1].getView().setNextFocusForwardId(tmp[0].getView().getId());
            }
            catch(Exception e){}
        }
    } // updateFocusOrder()
    /**
     * Resets the controls whose eventId equals curr_evt or is 0, or all controls when curr_evt is
     * -1. Edit fields, list boxes, option groups, check boxes and radio buttons are reset inside a
     * UiTask passed to CUtil.runOnUiThread with uhnd. Tab panels, sub-forms and nested pages are
     * handled on the calling thread after that call. Nested pages under a matching section or tab
     * set are refreshed with -1, so everything inside them resets whatever its own eventId.
     */
    void refreshControls(int curr_evt, Handler uhnd)
    {
        final int src_evt;
        int indx;

        // src_evt is a final copy of curr_evt so the anonymous UiTask can read it.
        src_evt=curr_evt;
        CUtil.runOnUiThread(true,uhnd,new UiTask()
        {
            @Override
            public void run()
            {
                int indx;
                for(indx= 0; indx<aEditFieldCount; indx++)
                {
                    // Example: with curr_evt 3, fields with eventId 3 or 0 are reset and one with
                    // eventId 5 keeps its text; with curr_evt -1 every field is reset.
                    if(editFields[indx].eventId==src_evt||editFields[indx].eventId==0
                            ||src_evt==-1)
                    {
                        // A field flagged pauseOnRefresh is paused and gets no new value.
                        if (editFields[indx].pauseOnRefresh)
                        {
                            editFields[indx].pause();
                            continue;
                        }
                        // dataType 5 fields keep their current text. dataType 6 fields take
                        // CDadosCarregados.specialFieldValue, and all other types take their own
                        // defaultValue.
                        if(editFields[indx].dataType!=5)
                        {
                            if(editFields[indx].dataType==6)
                                editFields[indx].setText(CDadosCarregados.specialFieldValue);
                            else
                                editFields[indx].setText(editFields[indx].defaultValue);
                        }
                    }
                }// for indx
                for(indx= 0; indx<aListBoxCount; indx++)
                {
                    if(listBoxes[indx].eventId==src_evt||listBoxes[indx].eventId==0
                            ||src_evt==-1)
                    {
                        listBoxes[indx].reload(0);
                    }
                }// for indx
                for(indx= 0; indx<aOptionCount; indx++)
                {
                    if(optionGroups[indx].eventId==src_evt||optionGroups[indx].eventId==0
                            ||src_evt==-1)
                        optionGroups[indx].reload(0);
                }// for indx
                for(indx= 0; indx<aCheckCount; indx++)
                {
                    if(aCheckBoxes[indx].eventId==src_evt||aCheckBoxes[indx].eventId==0
                            ||src_evt==-1)
                        aCheckBoxes[indx].setValueInt(0);
                }// for indx
                for(indx= 0; indx<aRadioCount; indx++)
                {
                    if(radioButtons[indx].eventId==src_evt||radioButtons[indx].eventId==0
                            ||src_evt==-1)
                        radioButtons[indx].reload(0);
                }// for indx
            }
        });


        for(indx= 0; indx<aTabPanelCount; indx++)
        {
            if(tabPanels[indx].eventId==src_evt||tabPanels[indx].eventId==0
                    ||src_evt==-1)
            {
                // Matching tab panels first get selectTab(-1), then reload.
                tabPanels[indx].selectTab(-1);
                tabPanels[indx].reload();
            }
        }// for indx
        for(indx= 0; indx<subPageCount; indx++)
        {
            // Matching sub-forms reload with -1.
            if(subPages[indx].eventId==src_evt||subPages[indx].eventId==0
                    ||src_evt==-1)
                subPages[indx].reload(-1);
        }// for indx
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            // The same match rule as above, written inverted: a non-matching section control is
            // skipped with all its pages.
            if(aFormSections[indx].eventId!=src_evt&&aFormSections[indx].eventId!=0
                    &&src_evt!=-1)
                continue;
            for(int ind2= 0; ind2<aFormSections[indx].sectionCount; ind2++)
            {
                // Sections without a page are skipped; each existing page refreshes all its
                // controls through the -1 event.
                if(aFormSections[indx].sections[ind2].page!=null)
                    aFormSections[indx].sections[ind2].page.refreshControls(-1,uhnd);

            }// for ind2
        }// for indx
        for(indx= 0; indx<tabSetCount; indx++)
        {
            // Tab sets follow the same rule as sections, with each existing tab page refreshed
            // with -1.
            if(tabSets[indx].eventId!=src_evt&&tabSets[indx].eventId!=0
                    &&src_evt!=-1)
                continue;
            for(int ind2= 0; ind2<tabSets[indx].tabCount; ind2++)
            {
                if(tabSets[indx].tabs[ind2].page!=null)
                    tabSets[indx].tabs[ind2].page.refreshControls(-1,uhnd);
            }// for ind, tab pages
        }// for indx, tabsets
    } // refreshControls()
    void pauseControls()
    {
        // Pauses every drawing panel and sub-form on this page, then recurses into every existing
        // section page and tab page. Unlike refreshControls, no event id is checked.
        int indx;
        for(indx= 0; indx<drawingCount; indx++)
            aDrawingPanels[indx].pause();
        for(indx= 0; indx<subPageCount; indx++)
            subPages[indx].pause();
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(int ind2= 0; ind2<aFormSections[indx].sectionCount; ind2++)
            {
                if(aFormSections[indx].sections[ind2].page!=null)
                    aFormSections[indx].sections[ind2].page.pauseControls();

            }// for ind2
        }// for indx
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(int ind2= 0; ind2<tabSets[indx].tabCount; ind2++)
            {
                if(tabSets[indx].tabs[ind2].page!=null)
                    tabSets[indx].tabs[ind2].page.pauseControls();
            }// for ind, tab pages
        }// for indx, tabsets
    } // pauseControls()
    /*
    * Attach the controls of this page to the views of the given layout.
    */
    boolean attach(PageLayout nwlay)
    {
        // Control i is bound to child i of nwlay, so the layout's children are expected in the
        // same order as controls; lay_ind always equals indx here. Afterwards the layout points
        // back at this page and becomes this page's layout, and the focus chain is rebuilt from
        // its views. Always returns true.
        int ctrl_siz, indx, lay_ind;
        ctrl_siz=controlCount;
        lay_ind= 0;
        for(indx= 0; indx<ctrl_siz; indx++)
        {
            controls[indx].attachTo(nwlay, indx,dialog,
                    nwlay.getChildAt(lay_ind));

            ++lay_ind;
        }// for indx
        nwlay.page = this;
        layout=nwlay;
        updateFocusOrder();
        return true;
    } // attach()
    boolean detach()
    {
        // Calls detach on every control and drops the layout reference. The controls and their
        // counts stay in place, so attach can later bind the same controls to another layout.
        // Always returns true.
        int ctrl_siz, indx, lay_ind;

        ctrl_siz=controlCount;
        lay_ind= 0;
        for(indx= 0; indx<ctrl_siz; indx++)
        {
            controls[indx].detach();
        }// for indx
        layout=null;
        return true;
    } // detach()
    // If 'withlayout', then create the layout for the page (stored in 'layout')
    String load(CMyFormDlg mdlg,
                int page_id,
                int sec_ind,
                boolean withlayout,
                DbCursor cont,
                DbCursor cont2)
    {
        // Builds this page's controls for a page id and section of mdlg. A cursor passed as null
        // is created on CDadosCarregados.database and closed before a normal or error return. When
        // both cursors are passed, the query step is skipped and they are read as they stand, so
        // they must already hold loadPageControls results. Returns the query error text, or an
        // empty string on success.
        int indx, indx2, focindx;
        String res;
        short counter[];
        boolean owncont, owncont2;

        if(withlayout)
        {
            // The layout subclass stores each touch event it intercepts in
            // CDadosCarregados.lastTouchEvent, then lets AbsoluteLayout handle it as usual.
            layout=new AbsoluteLayout(mdlg)
            {
                @Override
                public boolean onInterceptTouchEvent(MotionEvent motionEvent)
                {
                    CDadosCarregados.lastTouchEvent= motionEvent;
                    return super.onInterceptTouchEvent(motionEvent);
                }
            };
        }
        dialog=mdlg;
        hasLayout=withlayout;

        // Cursors not passed in are created (and closed) here
        owncont=(cont==null);
        owncont2=(cont2==null);
        if(cont==null)
            cont=new DbCursor(CDadosCarregados.database);
        if(cont2==null)
            cont2=new DbCursor(CDadosCarregados.database);
        // If the caller passed only one cursor, both cursors are queried, including the one that
        // was passed in.
        if(owncont ||owncont2)
        {
            res=loadPageControls(mdlg,page_id,sec_ind,cont,cont2);
            // On a query error, the cursors created here are closed before the message is
            // returned.
            if(!res.equals(""))
            {
                if(owncont)
                    cont.close();
                if(owncont2)
                    cont2.close();
                return res;
            }
        }
// 		Size the arrays of each type of control from the counters
        focusCount= 0;
        // Example: count rows (2, 3) and (5, 1) give an editFields array of 3 slots and a
        // pushButtons array of 1 slot, focusCount 3 from the edit fields only, and a controls
        // array of 4 below.
        cont.moveFirst();
        while (!cont.isEof())
        {
            // Both columns go through CUtil.StringToInt; a type code that matches no case is
            // ignored, so it adds no slots and no focus entries.
            int typ = CUtil.StringToInt(cont.getString(0));
            int cou= CUtil.StringToInt(cont.getString(1));
            switch(typ)
            {
                case 1:// label fields
                    labelFields=new LabelField[cou];
                    aLabelFieldCount= cou;
                    break;
                case 2: // edit fields
                    editFields=new EditField[cou];
                    aEditFieldCount= cou;
                    focusCount+=cou;
                    break;
                case 3: // check boxes
                    aCheckBoxes=new CheckBoxControl[cou];
                    aCheckCount= cou;
                    focusCount+=cou;
                    break;
                case 4: // radio buttons
                    radioButtons=new RadioButtonControl[cou];
                    aRadioCount= cou;
                    focusCount+=cou;
                    break;
                case 5: // push buttons
                    pushButtons=new PushButton[cou];
                    aPushButtonCount= cou;
                    break;
                case 6: // list boxes
                    listBoxes=new ListBoxControl[cou];
                    aListBoxCount= cou;
                    focusCount+=cou;
                    break;
                case 7: // spinners
                    aSpinners=new SpinnerControl[cou];
                    aSpinnerCount=cou;
                    break;
                case 8: // option groups
                    optionGroups=new OptionGroup[cou];
                    aOptionCount=cou;
                    focusCount+=cou;
                    break;
                case 9: // tab panels
                    tabPanels=new TabPanel[cou];
                    aTabPanelCount= cou;
                    focusCount+=cou;
                    break;
                case 10: // combo boxes
                    comboBoxes=new ComboBoxControl[cou];
                    aComboBoxCount= cou;
                    break;
                case 11: // image and text controls
                    imageTexts=new ImageTextControl[cou];
                    aImageTextCount= cou;
                    break;
                case 12: // grid
                    gridCells=new GridControl[cou];
                    aGridCellCount= cou;
                    break;
                case 13: // SubForm
                    subPages=new SubFormControl[cou];
                    subPageCount= cou;
                    break;
                case 14: // drawing panel
                    aDrawingPanels=new DrawingPanel[cou];
                    drawingCount= cou;
                    focusCount+=cou;
                    break;
                case 15: // form section
                    aFormSections=new FormSection[cou];
                    aFormSectionCount= cou;
                    break;
                case 16: // tab set
                    tabSets=new TabSetControl[cou];
                    tabSetCount= cou;
                    break;
                case 17: // image field
                    imageFields=new ImageField[cou];
                    imageCount= cou;
                    focusCount+=cou;
                    break;
            }// switch typ
            cont.moveNext();
        }// each type counter
        // The general list gets one slot per counted control; controlCount is reset and then rises
        // as rows are turned into controls.
        controls=new BaseControl[aLabelFieldCount+ aEditFieldCount+
                aCheckCount+ aRadioCount+ aPushButtonCount+
                aListBoxCount+ aSpinnerCount+ aOptionCount
                + aTabPanelCount+ aComboBoxCount+ aImageTextCount
                + aGridCellCount+ subPageCount+ drawingCount
                + aFormSectionCount+ tabSetCount+ imageCount];
        controlCount=0;
        // The focus list is only reallocated when at least one focusable type exists; otherwise
        // focusOrder keeps whatever it held before.
        if(focusCount>0)
            focusOrder=new BaseControl[focusCount];
        // Clear all elements
        for(indx= 0; indx<focusCount; indx++)
        {
            focusOrder[indx]=null;
        }
        // When the page has drawing panels, FLAG_HARDWARE_ACCELERATED is set on the dialog's
        // window through mdlg.uiHandler. The step is skipped if the window is null at the moment
        // the task runs.
        if(drawingCount>0)
        {
            final CMyFormDlg fdlg1 = mdlg;
            CUtil.runOnUiThread(true,mdlg.uiHandler,new UiTask()
            {
                @Override
                public void run()
                {
                    if(fdlg1.getWindow()!=null)
                    {
                        fdlg1.getWindow().setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    }
                }
            });
        }

        // counter[t-1] is the next free slot in the typed array for type code t; the 17 entries
        // cover codes 1 to 17.
        counter=new short[]
                {
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0,0
                };
        indx2= 0;
        focindx= 0;
        controlCount= 0;
        cont2.moveFirst();
        BaseControl nwctrl;
        // ndat holds the most recent combo box created in this loop. It is null until the first
        // one and is never cleared afterwards.
        ComboBoxControl ndat=null;

        while (!cont2.isEof())
        {
            // Column 1 of the row is the control's type code.
            indx = CUtil.StringToInt(cont2.getString(1));
            switch(indx)
            {
                case 1:
                {
                    labelFields[counter[0]]=new LabelField();
                    controls[indx2]=labelFields[counter[0]];
                    break;
                }
                case 2:
                {
                    editFields[counter[1]]=new EditField();
                    controls[indx2]=editFields[counter[1]];
                    break;
                }
                case 3:
                {
                    aCheckBoxes[counter[2]]=new CheckBoxControl();
                    controls[indx2]=aCheckBoxes[counter[2]];
                    break;
                }
                case 4:
                {
                    radioButtons[counter[3]]=new RadioButtonControl();
                    controls[indx2]=radioButtons[counter[3]];
                    break;
                }
                case 5:
                {
                    pushButtons[counter[4]]=new PushButton();
                    controls[indx2]=pushButtons[counter[4]];
                    break;
                }
                case 6:
                {
                    listBoxes[counter[5]]=new ListBoxControl();
                    controls[indx2]=listBoxes[counter[5]];
                    break;
                }
                case 7:
                {
                    aSpinners[counter[6]]=new SpinnerControl();
                    controls[indx2]=aSpinners[counter[6]];
                    break;
                }
                case 8:
                {
                    optionGroups[counter[7]]=new OptionGroup();
                    controls[indx2]=optionGroups[counter[7]];
                    break;
                }
                case 9:
                {
                    tabPanels[counter[8]]=new TabPanel();
                    controls[indx2]=tabPanels[counter[8]];
                    break;
                }
                case 10:
                {
                    comboBoxes[counter[9]]=new ComboBoxControl();
                    controls[indx2]=comboBoxes[counter[9]];
                    // The new combo box is remembered in ndat for the create call of this row and
                    // of every later row.
                    ndat=comboBoxes[counter[9]];
                    break;
                }
                case 11:
                {
                    imageTexts[counter[10]]=new ImageTextControl();
                    controls[indx2]=imageTexts[counter[10]];
                    break;
                }
                case 12:
                {
                    gridCells[counter[11]]=new GridControl();
                    nwctrl=gridCells[counter[11]];
                    controls[indx2]=nwctrl;
                    break;
                }
                case 13:
                {
                    subPages[counter[12]]=new SubFormControl();
                    controls[indx2]=subPages[counter[12]];
                    break;
                }
                case 14:
                {
                    aDrawingPanels[counter[13]]=new DrawingPanel();
                    controls[indx2]=aDrawingPanels[counter[13]];
                    break;
                }
                case 15:
                {
                    aFormSections[counter[14]]=
                            new FormSection();
                    controls[indx2]= aFormSections[counter[14]];
                    break;
                }
                case 16:
                {
                    tabSets[counter[15]]=
                            new TabSetControl();
                    controls[indx2]= tabSets[counter[15]];
                    break;
                }
                case 17:
                {
                    imageFields[counter[16]]=
                            new ImageField();
                    controls[indx2]= imageFields[counter[16]];
                    break;
                }


            }// switch
            // Every row is passed to create, whatever its type, with the cursor on that row, this
            // page, the layout field, the withlayout flag, the next ordinal and ndat.
            BaseControl.create(controls[indx2],
                    cont2,mdlg,this,withlayout,
                    layout,ordinal++,ndat);

            // Keep the focusable control types in the focus list
            if(indx== 2||indx== 3||indx== 4
                    ||indx== 6||indx== 8||indx== 9
                    ||indx== 14||indx== 17)
            {
                focusOrder[focindx]=controls[indx2];
                ++focindx;
            }
            // Example: the second radio button row finds counter[3] at 1, fills radioButtons[1],
            // and leaves counter[3] at 2.
            ++counter[indx- 1];
            ++indx2;
            ++controlCount;
            cont2.moveNext();
        }// each control row

        // Only cursors created by this call are closed; those passed in stay open for the caller.
        if(owncont)
            cont.close();
        if(owncont2)
            cont2.close();
        // The focus chain needs views, so it is only built when this load created a layout.
        if(withlayout)
            updateFocusOrder();
        return "";
    } // load()
    int findIdByName(String name)
    {
        // Returns the id of the first control whose controlName equals name ignoring case. The
        // search is depth first: this page, then page 0 of each sub-form, then each section page,
        // then each tab page. A result of -1 means no match and also tells the caller to keep
        // searching the next nested page.
        int indx;

        // Search for the control in this page and, if not found, recursively in its
        // sub-pages, sections and tabs
        for(indx= 0; indx<controlCount; indx++)
        {
            // First search for control in this page
            if(!name.equalsIgnoreCase(controls[indx].controlName))
                continue;
            return controls[indx].id;
        }// for indx, each control of page
        // Check on sub-pages/sections/tabs
        ControlPage nwpage;
        for(indx= 0; indx<subPageCount; indx++)
        {
            // Sub-forms are searched through getPageAt(0) here, while findControl uses each
            // sub-form's current page.
            nwpage=subPages[indx].getPageAt(0);
            if(nwpage==null)
                continue;
            int res;
            res=nwpage.findIdByName(name);
            if(res!=-1)
                return res;
        }// for indx, each sub-page/sub-form
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(int ind2= 0; ind2<aFormSections[indx].sectionCount; ind2++)
            {
                if(aFormSections[indx].sections[ind2].page!=null)
                {
                    int res;
                    res=aFormSections[indx].sections[ind2].page.findIdByName(name);
                    if(res!=-1)
                        return res;
                }
            }// for ind2, sections
        }// for indx, sectionalized pages
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(int ind2= 0; ind2<tabSets[indx].tabCount; ind2++)
            {
                if(tabSets[indx].tabs[ind2].page!=null)
                {
                    int res;
                    res=tabSets[indx].tabs[ind2].page.findIdByName(name);
                    if(res!=-1)
                        return res;
                }
            }// for ind2, tabs
        }// for indx, tabsets
        return -1;
    } // findIdByName()
    String getControlText(String ctrlid)
    {
        BaseControl nwctrl;
        int id;

        // The id text goes through CUtil.StringToInt before the search; an unknown id gives an
        // empty string.
        id=CUtil.StringToInt(ctrlid);
        nwctrl=findControl(id);
        if(nwctrl!=null)
            return nwctrl.getText();
        return "";
    } // getControlText()
    int getControlType(String ctrlid)
    {
        BaseControl nwctrl;
        int id;

        // Returns the control's dataType, not its type code, and 0 when no control has the id.
        id=CUtil.StringToInt(ctrlid);
        nwctrl=findControl(id);
        if(nwctrl!=null)
            return nwctrl.dataType;
        return 0;
    } // getControlType()
    String getControlData(String ctrlid)
    {
        BaseControl nwctrl;
        int        id;

        // Returns the control's value through getValueString, or an empty string when no control
        // has the id.
        id=CUtil.StringToInt(ctrlid);
        nwctrl=findControl(id);
        if(nwctrl!=null)
            return nwctrl.getValueString();
        return "";
 	} // getControlData()
    BaseControl findControl(int id)
    {
        // Depth-first search by id: this page, then the current page of each sub-form, then every
        // section page, then every tab page. The first match wins, so an id repeated in nested
        // pages resolves to the first one reached in that order. Returns null when nothing
        // matches.
        int indx, indx2;
        for(indx= 0; indx<controlCount; indx++)
        {
            if(controls[indx].id ==id)
                return controls[indx];
        }// for indx; controls in this page
        ControlPage cpag;
        for(indx= 0; indx<subPageCount; indx++)
        {
            cpag=subPages[indx].getCurrentPage();
            if(cpag==null)
                continue;
            BaseControl nwctrl;
            nwctrl=cpag.findControl(id);
            if(nwctrl!=null)
                return nwctrl;
        }// for indx; recursive for sub-pages
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(indx2= 0; indx2<aFormSections[indx].sectionCount; indx2++)
            {
                if(aFormSections[indx].sections[indx2].page!=null)
                {
                    BaseControl nwctrl;
                    nwctrl=aFormSections[indx].sections[indx2].page.findControl(id);
                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, subsections
        }// for indx, subpage
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(indx2= 0; indx2<tabSets[indx].tabCount; indx2++)
            {
                if(tabSets[indx].tabs[indx2].page!=null)
                {
                    BaseControl nwctrl;
                    nwctrl=tabSets[indx].tabs[indx2].page.findControl(id);
                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, tabs of tabset
        }// for indx, tabset
        return null;
    } // findControl()
    BaseControl findControlAt(int id, int row)
    {
        // Same search order as findControl except for sub-forms: a negative row uses each
        // sub-form's current page, otherwise getPageAt(row). The same row is passed down, so
        // deeper sub-forms also use it.
        BaseControl nwctrl;
        int indx, indx2;

        for(indx= 0; indx<controlCount; indx++)
        {
            if(controls[indx].id ==id)
                return controls[indx];
        }// for indx; controls in this page
        ControlPage cpag;
        for(indx= 0; indx<subPageCount; indx++)
        {
            if(row<0)
                cpag=subPages[indx].getCurrentPage();
            else
                cpag=subPages[indx].getPageAt(row);
            if(cpag==null)
                continue;
            nwctrl=cpag.findControlAt(id, row);
            if(nwctrl!=null)
                return nwctrl;
        }// for indx; recursive for sub-pages
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(indx2= 0; indx2<aFormSections[indx].sectionCount; indx2++)
            {
                if(aFormSections[indx].sections[indx2].page!=null)
                {
                    nwctrl=aFormSections[indx].sections[indx2].page.findControlAt(
                            id, row);
                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, subsections
        }// for indx, subpage
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(indx2= 0; indx2<tabSets[indx].tabCount; indx2++)
            {
                if(tabSets[indx].tabs[indx2].page!=null)
                {
                    nwctrl=tabSets[indx].tabs[indx2].page.findControlAt(id, row);
                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, tabs of tabset
        }// for indx, tabset
        return null;
    } // findControlAt()
    // Search for control in this form with focus
    BaseControl getFocusedControl()
    {
        // On this page itself only edit fields are checked. The first edit field whose view has
        // focus ends the whole search: it is returned if reportsFocus is set, otherwise null comes
        // back at once without looking into nested pages. Nested pages are then searched in
        // section, tab set, sub-form order.
        int indx, indx2;

        for(indx= 0; indx<aEditFieldCount; indx++)
        {
            if(editFields[indx].editView.hasFocus())
            {
                if(editFields[indx].reportsFocus)
                    return editFields[indx];
                return null;
            }
        } // for indx, edit fields
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(indx2= 0; indx2<aFormSections[indx].sectionCount; indx2++)
            {
                if(aFormSections[indx].sections[indx2].page!=null)
                {
                    BaseControl rescon;
                    rescon=aFormSections[indx].sections[indx2].page.getFocusedControl();
                    if(rescon!=null)
                        return rescon;
                }
            }// for indx2, form sections
        }// for indx, sections
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(indx2= 0; indx2<tabSets[indx].tabCount; indx2++)
            {
                if(tabSets[indx].tabs[indx2].page!=null)
                {
                    BaseControl rescon;
                    rescon=tabSets[indx].tabs[indx2].page.getFocusedControl();
                    if(rescon!=null)
                        return rescon;
                }
            }// for indx2, tab pages
        }// for indx, tabsets
        ControlPage cpag;
        for(indx= 0; indx<subPageCount; indx++)
        {
            cpag=subPages[indx].getCurrentPage();
            if(cpag==null)
                continue;
            BaseControl nwctrl;
            nwctrl=cpag.getFocusedControl();
            if(nwctrl!=null)
                return nwctrl;
        }// for indx; recursive for sub-pages
        return null;
    } // getFocusedControl()
    BaseControl findControlOfType(int id, int type)
    {
        // Matches on both id and type code, so a control with the right id but another type is
        // passed over; the search order matches findControl.
        BaseControl nwctrl;
        int indx, indx2;

        for(indx= 0; indx<controlCount; indx++)
        {
            if(controls[indx].id ==id&&
                    controls[indx].type==type)
                return controls[indx];
        }// for indx; controls in this page
        ControlPage cpag;
        for(indx= 0; indx<subPageCount; indx++)
        {
            cpag=subPages[indx].getCurrentPage();
            if(cpag==null)
                continue;
            nwctrl=cpag.findControlOfType(id, type);
            if(nwctrl!=null)
                return nwctrl;
        }// for indx; recursive for sub-pages
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(indx2= 0; indx2<aFormSections[indx].sectionCount; indx2++)
            {
                if(aFormSections[indx].sections[indx2].page!=null)
                {
                    nwctrl=aFormSections[indx].sections[indx2].page.findControlOfType(
                            id, type);

                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, subsections
        }// for indx, subpage
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(indx2= 0; indx2<tabSets[indx].tabCount; indx2++)
            {
                if(tabSets[indx].tabs[indx2].page!=null)
                {
                    nwctrl=tabSets[indx].tabs[indx2].page.findControlOfType(
                            id, type);

                    if(nwctrl!=null)
                        return nwctrl;
                }
            }// for indx, tabs of tabset
        }// for indx, tabset
        return null;
    } // findControlOfType()
    void resetControls()
    {
        // Calls reset on every control of this page only; nested pages are not visited.
        int indx;

        for(indx= 0; indx< controlCount; indx++)
            controls[indx].reset();
    } // resetControls()
    boolean hasActiveChild()
    {
        // True when this page has an activeChild; otherwise the answer comes from anchorStart's
        // page. anchorEnd's page is asked only when anchorStart or its page is null, so a false
        // from anchorStart's page is final.
        if(activeChild!=null)
            return true;
        if(anchorStart!=null &&anchorStart.page!=null)
            return anchorStart.page.hasActiveChild();
        if(anchorEnd!=null &&anchorEnd.page!=null)
            return anchorEnd.page.hasActiveChild();
        return false;
    } // hasActiveChild()

    void removeControl(BaseControl rcont)
    {
        // Removes rcont from controls, from focusOrder and from the typed array for rcont.type,
        // each by shifting later entries left one place and lowering that counter. A list that
        // does not hold rcont is left unchanged. Array lengths stay the same, and the slot just
        // past the new count keeps its old reference.
        int indx;
        boolean frem;

        frem=false;
        for(indx= 0; indx<controlCount; indx++)
        {
            // Example: controls A, B, C with rcont B. At index 1 the match copies C down and sets
            // frem; at index 2 frem holds but 2 is the last index, so nothing is copied;
            // controlCount drops to 2, leaving A, C.
            if((frem||rcont==controls[indx]))
            {
                if(indx<controlCount- 1)
                    controls[indx]=controls[indx+1];
                frem=true;
                continue;
            }
        }// for indx
        if(frem)
            --controlCount;
        frem=false;
        // Same shift-left removal on the focus list; a control that was never focusable is simply
        // not found and focusCount stays.
        for(indx= 0; indx<focusCount; indx++)
        {
            if((frem||rcont==focusOrder[indx]))
            {
                if(indx<focusCount- 1)
                    focusOrder[indx]=focusOrder[indx+1];
                frem=true;
                continue;
            }
        }// for indx
        if(frem)
            --focusCount;
        // Each case repeats the shift-left removal on the typed array for the control's type; a
        // type code outside 1 to 17 was only removed from the two shared lists above.
        switch(rcont.type)
        {
            case 1:
            {
                frem=false;
                for(indx= 0; indx<aLabelFieldCount; indx++)
                {
                    if((frem||rcont==labelFields[indx]))
                    {
                        if(indx<aLabelFieldCount- 1)
                            labelFields[indx]=labelFields[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aLabelFieldCount;
                return;
            }
            case 2:
            {
                frem=false;
                for(indx= 0; indx<aEditFieldCount; indx++)
                {
                    if((frem||rcont==editFields[indx]))
                    {
                        if(indx<aEditFieldCount- 1)
                            editFields[indx]=editFields[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aEditFieldCount;
                return;
            }
            case 3:
            {
                frem=false;
                for(indx= 0; indx<aCheckCount; indx++)
                {
                    if((frem||rcont==aCheckBoxes[indx]))
                    {
                        if(indx<aCheckCount- 1)
                            aCheckBoxes[indx]=aCheckBoxes[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aCheckCount;
                return;
            }
            case 4:
            {
                frem=false;
                for(indx= 0; indx<aRadioCount; indx++)
                {
                    if((frem||rcont==radioButtons[indx]))
                    {
                        if(indx<aRadioCount- 1)
                            radioButtons[indx]=radioButtons[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aRadioCount;
                return;
            }
            case 5:
            {
                frem=false;
                for(indx= 0; indx<aPushButtonCount; indx++)
                {
                    if((frem||rcont==pushButtons[indx]))
                    {
                        if(indx<aPushButtonCount- 1)
                            pushButtons[indx]=pushButtons[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aPushButtonCount;
            return;
            }
            case 6:
            {
                frem=false;
                for(indx= 0; indx<aListBoxCount; indx++)
                {
                    if((frem||rcont==listBoxes[indx]))
                    {
                        if(indx<aListBoxCount- 1)
                            listBoxes[indx]=listBoxes[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aListBoxCount;
                return;
            }
            case 7:
            {
                frem=false;
                for(indx= 0; indx<aSpinnerCount; indx++)
                {
                    if((frem||rcont==aSpinners[indx]))
                    {
                        if(indx<aSpinnerCount- 1)
                            aSpinners[indx]=aSpinners[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aSpinnerCount;
                return;
            }
            case 8:
            {
                frem=false;
                for(indx= 0; indx<aOptionCount; indx++)
                {
                    if((frem||rcont==optionGroups[indx]))
                    {
                        if(indx<aOptionCount- 1)
                            optionGroups[indx]=optionGroups[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aOptionCount;
                return;
            }
            case 9:
            {
                frem=false;
                for(indx= 0; indx<aTabPanelCount; indx++)
                {
                    if((frem||rcont==tabPanels[indx]))
                    {
                        if(indx<aTabPanelCount- 1)
                            tabPanels[indx]=tabPanels[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aTabPanelCount;
                return;
            }
            case 10:
            {
                frem=false;
                for(indx= 0; indx<aComboBoxCount; indx++)
                {
                    if((frem||rcont==comboBoxes[indx]))
                    {
                        if(indx<aComboBoxCount- 1)
                            comboBoxes[indx]=comboBoxes[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aComboBoxCount;
                return;
            }
            case 11:
            {
                frem=false;
                for(indx= 0; indx<aImageTextCount; indx++)
                {
                    if((frem||rcont==imageTexts[indx]))
                    {
                        if(indx<aImageTextCount- 1)
                            imageTexts[indx]=imageTexts[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aImageTextCount;
                return;
            }
            case 12:
            {
                frem=false;
                for(indx= 0; indx<aGridCellCount; indx++)
                {
                    if((frem||rcont==gridCells[indx]))
                    {
                        if(indx<aGridCellCount- 1)
                            gridCells[indx]=gridCells[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aGridCellCount;
                return;
            }
            case 13:
            {
                frem=false;
                for(indx= 0; indx<subPageCount; indx++)
                {
                    if((frem||rcont==subPages[indx]))
                    {
                        if(indx<subPageCount- 1)
                            subPages[indx]=subPages[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --subPageCount;
                return;
            }
            case 14:
            {
                frem=false;
                for(indx= 0; indx<drawingCount; indx++)
                {
                    if((frem||rcont==aDrawingPanels[indx]))
                    {
                        if(indx<drawingCount- 1)
                            aDrawingPanels[indx]=aDrawingPanels[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --drawingCount;
                return;
            }
            case 15:
            {
                frem=false;
                for(indx= 0; indx<aFormSectionCount; indx++)
                {
                    if((frem||rcont==aFormSections[indx]))
                    {
                        if(indx<aFormSectionCount- 1)
                            aFormSections[indx]=aFormSections[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --aFormSectionCount;
            return;
            }
            case 16:
            {
                frem=false;
                for(indx= 0; indx<tabSetCount; indx++)
                {
                    if((frem||rcont==tabSets[indx]))
                    {
                        if(indx<tabSetCount- 1)
                            tabSets[indx]=tabSets[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --tabSetCount;
                return;
            }
            case 17:
            {
                frem=false;
                for(indx= 0; indx<imageCount; indx++)
                {
                    if((frem||rcont==imageFields[indx]))
                    {
                        if(indx<imageCount- 1)
                            imageFields[indx]=imageFields[indx+1];
                        frem=true;
                        continue;
                    }
                }// for indx
                if(frem)
                    --imageCount;
                return;
            }
        }// switch type
    } // removeControl()
    void setControlAttribute(int ctrlid, int attrid, String pvar)
    {
        // Looks up ctrlid with findControl across nested pages and applies the attribute with an
        // empty source string; an unknown id does nothing.
        BaseControl nwctrl;

        nwctrl=findControl(ctrlid);
        if(nwctrl!=null)
            applyAttribute(nwctrl,attrid,pvar,"");
    } // setControlAttribute
    /*
    Set the attribute of the specified control 'nwctrl'
    */
    void applyAttribute(BaseControl nwctrl,
                        int attrid,
                        String pvar,
                        String pvar_src)
    {
        // pvar is the new value as text and is parsed per attribute; pvar_src is read only by
        // codes 57 and 60. Each handled code returns at once, and a code with no branch leaves the
        // control unchanged.
        if(nwctrl==null)
            return;
        // Code 0 replaces the control's text.
        if(attrid== 0)
        {
            nwctrl.setText(pvar);
            return;
        }
        if(attrid== 1)
        {
            // Code 1: only "1" enables, any other value disables; the linked label follows only
            // when the border style is CUSTOM.
            nwctrl.setEnabled(
                    pvar.equals("1"));
            if(nwctrl.linkedLabel!=null
                    &&nwctrl.borderStyle== BaseControl.BorderStyle.CUSTOM)
                nwctrl.linkedLabel.setEnabled(
                        pvar.equals("1"));
            return;
        }
        if(attrid== 2)
        {
            // Code 2: "1" and "3" show the control, any other value hides it. An edit field is
            // also made read-only for "3" and writable otherwise, so "1" shows an editable field
            // and "3" a read-only one.
            if(pvar.equals("1")||pvar.equals("3"))
                nwctrl.setVisible(true);
            else
            {
                nwctrl.setVisible(false);
            }
            if(nwctrl.type== 2)
            {
                EditField
                        ed1=(EditField)nwctrl;

                ed1.setReadOnly(pvar.equals("3"));
            }
            return;
        }
        if(attrid== 3)
        {
            // Code 3 sets the locked flag for "1" and clears it for any other value.
            if(pvar.equals("1"))
            {
                nwctrl.locked=true;
            }
            else
            {
                nwctrl.locked=false;
            }
            return;
        }
        if(attrid== 4)
        {
            // Codes 4 and 5 pass the text straight to the control's text color and caption
            // setters.
            nwctrl.setTextColor(pvar);
            return;
        }
        if(attrid== 5)
        {
            nwctrl.setCaption(pvar);
            return;
        }
        if(attrid== 6)
        {
            // Code 6: with a linked label the label always takes the color, and the control itself
            // only when it has no border; otherwise the control takes it.
            if(nwctrl.linkedLabel!=null)
            {
                if(nwctrl.borderStyle== BaseControl.BorderStyle.NONE)
                    nwctrl.setBackColor(pvar);
                nwctrl.linkedLabel.setBackColor(pvar);
                return;
            }
            nwctrl.setBackColor(pvar);
            return;
        }
        if(attrid== 7)
        {
            // Codes 7 to 10 set x, y, width and height; a linked label gets the same value, not an
            // offset from the control.
            nwctrl.setX( CUtil.StringToInt(pvar));
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.setX( CUtil.StringToInt(pvar));
            return;
        }
        if(attrid== 8)
        {
            nwctrl.setY( CUtil.StringToInt(pvar));
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.setY( CUtil.StringToInt(pvar));
            return;
        }
        if(attrid== 9)
        {
            nwctrl.setWidth( CUtil.StringToInt(pvar));
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.setWidth( CUtil.StringToInt(pvar));
            return;
        }
        if(attrid== 10)
        {
            nwctrl.setHeight( CUtil.StringToInt(pvar));
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.setHeight( CUtil.StringToInt(pvar));
            return;
        }
        if(attrid== 11)
        {
            // Code 11, value "1": a control with a linked label gets a CUSTOM border and back
            // color "-1", and the label is enabled if the control is. Without a label it gets a
            // STANDARD border.
            if(pvar.equals("1"))
            {
                if(nwctrl.linkedLabel!=null)
                {
                    if(nwctrl.enabled)
                    {
                        nwctrl.linkedLabel.setEnabled(true);
                    }
                    nwctrl.setBorderStyle(BaseControl.BorderStyle.CUSTOM);
                    nwctrl.setBackColor("-1");
                    return;
                }
                nwctrl.setBorderStyle(BaseControl.BorderStyle.STANDARD);
                return;
            }
            // Any other value removes the border; a linked label then passes its background color
            // to the control and is disabled.
            nwctrl.setBorderStyle(BaseControl.BorderStyle.NONE);
            if(nwctrl.linkedLabel!=null)
            {
                nwctrl.setBackColor(nwctrl.linkedLabel.backgroundColor);
                nwctrl.linkedLabel.setEnabled(false);
            }
            return;
        }
        if(attrid== 13)
        {
            // Code 13 sets the event id, clamped to 0..99: "150" becomes 99 and "-4" becomes 0. A
            // linked label gets the same id.
            nwctrl.eventId= CUtil.StringToInt(pvar);
            if(nwctrl.eventId<0)
                nwctrl.eventId=0;
            else if(nwctrl.eventId>99)
                nwctrl.eventId=99;
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.eventId=nwctrl.eventId;
            // Active only for the current event (or event 0) while enabled
            if((nwctrl.eventId==dialog.currentEvent||
                    nwctrl.eventId== 0)&&nwctrl.enabled)
            {
                // Example: with dialog.currentEvent 2, an enabled control given "2" or "0" becomes
                // active, while one given "3" becomes inactive.
                nwctrl.setActive(true);
                if(nwctrl.linkedLabel!=null
                        &&nwctrl.borderStyle== BaseControl.BorderStyle.CUSTOM)
                    nwctrl.linkedLabel.setActive(true);
            }
            else
            {
                nwctrl.setActive(false);
                if(nwctrl.linkedLabel!=null
                        &&nwctrl.borderStyle== BaseControl.BorderStyle.CUSTOM)
                    nwctrl.linkedLabel.setActive(false);
            }
            return;

        }
        if(attrid== 14)
        {
            // Code 14 changes the default value of edit fields only; other types ignore it.
            if(nwctrl.type==2)
                 ((EditField)nwctrl).setDefault(pvar);
            return;
            }
        if(attrid== 15)
        {
            // Code 15 changes the font name and keeps both sizes and the style.
            nwctrl.setFont(pvar,nwctrl.fontSizes[
                            0],
                    nwctrl.fontSizes[ 1]
                            ,nwctrl.fontStyle);
            return;
        }
        if(attrid== 16)
        {
            int[] wdt=new int[2];
            wdt[0]= nwctrl.fontSizes[ 0];
            wdt[1]= nwctrl.fontSizes[ 1];
            // dialog.layoutIndex selects which of the two sizes changes, so it must be 0 or 1; the
            // other size is kept. Example: layoutIndex 1, sizes {12,10} and "14" give {12,14}.
            wdt[ dialog.layoutIndex]
                    = CUtil.StringToInt(
                    pvar);

            nwctrl.setFont(nwctrl.fontName,wdt[
                            0],
                    wdt[ 1]
                            ,nwctrl.fontStyle);
            return;
        }
        if(attrid== 17)
        {
            // Code 17 changes the font style to the parsed number and keeps the name and both
            // sizes.
            nwctrl.setFont(nwctrl.fontName,nwctrl.fontSizes[
                            0],
                    nwctrl.fontSizes[ 1]
                            , CUtil.StringToInt(
                            pvar));
            return;
        }
        if(attrid== 18)
        {
            // Code 18 sets the image path of image-text controls only.
            if(nwctrl.type==11)
                 ((ImageTextControl)nwctrl).setImagePath(pvar);
            return;
        }
        if(attrid== 19)
        {
            // Code 19 stores pvar as the user tag without parsing it.
            nwctrl.userTag=pvar;
            return;
        }
        if(attrid== 20)
        {
            // Code 20 turns the numeric code into an alignment with BaseControl.alignmentFromCode.
            nwctrl.setAlignment(BaseControl.alignmentFromCode(
                    CUtil.StringToInt(pvar)));

            return;
        }
        if(attrid== 21)
        {
            // Code 21 changes only the linked label's caption; a control without a label is left
            // as it is.
            if(nwctrl.linkedLabel!=null)
                nwctrl.linkedLabel.setCaption(pvar);
            return;
        }
        // Max char length
        if(attrid== 49)
        {
            // Code 49 applies to edit fields only; a length limit is kept only when the field's
            // dataType is 1 and the value is not empty.
            if(nwctrl.type!= 2)
                return;
            EditField nwedit = (EditField) nwctrl;
            // Example: "20" on a dataType 1 field installs a LengthFilter of 20; an empty value or
            // another dataType clears every input filter on the view.
            if (pvar.equals("") || nwedit.dataType != 1)
            {
                nwedit.hasMaxLength = false;
                if (nwedit.editView != null)
                    nwedit.editView.setFilters(new InputFilter[0]);
            } else
            {
                nwedit.hasMaxLength = true;
                nwedit.maxLength = CUtil.StringToInt(pvar);
                if (nwedit.editView != null)
                    nwedit.editView.setFilters(new InputFilter[]
                            {new InputFilter.LengthFilter(nwedit.maxLength)});
            }
            nwedit.applyLimits();
            return;
        }
        // Min value
        if(attrid== 50)
        {
            if(nwctrl.type!= 2)
                return;
            EditField nwedit = (EditField) nwctrl;
            // Code 50 sets a minimum only for dataType 2 fields with a non-empty value, parsed
            // with StringToDouble; otherwise the minimum is dropped.
            if (pvar.equals("") ||
                    nwedit.dataType != 2)
                nwedit.hasMinValue = false;
            else
            {
                nwedit.hasMinValue = true;
                nwedit.minValue = CUtil.StringToDouble(pvar);
            }
            nwedit.applyLimits();
            return;
        }
        // Max value
        if(attrid== 51)
        {
            if(nwctrl.type!= 2)
                return;
            EditField nwedit = (EditField) nwctrl;
            // Code 51 mirrors code 50 for the maximum value.
            if (pvar.equals("") ||
                    nwedit.dataType != 2)
                nwedit.hasMaxValue = false;
            else
            {
                nwedit.hasMaxValue = true;
                nwedit.maxValue = CUtil.StringToDouble(pvar);
            }
            nwedit.applyLimits();
            return;
        }
        // Decimal places
        if(attrid== 52)
        {
            if(nwctrl.type!= 2)
                return;
            EditField nwedit = (EditField) nwctrl;
            // Code 52 sets the number of decimal places for dataType 2 fields, or drops it when
            // the value is empty or the type differs.
            if (pvar.equals("") ||
                    nwedit.dataType != 2)
                nwedit.hasDecimals = false;
            else
            {
                nwedit.hasDecimals = true;
                nwedit.decimals = CUtil.StringToInt(pvar);
            }
            // Decimals are applied before the limits, so the limits are checked against the new
            // decimal setting.
            nwedit.applyDecimals();
            nwedit.applyLimits();
            return;
        }
        if(attrid== 57)
        {
            BaseControl tctrl;
            int ctrlid, sectnum;
            ControlPage newpage;

            // Code 57 moves the control into a form section page. The section control id is read
            // from "CTRL(...)" in pvar_src and the section number from "SEC_IND(...)" in pvar. The
            // number is 1-based, so SEC_IND(2) selects sections[1].
            ctrlid = CUtil.StringToInt(CUtil.extractBetween(
                    "CTRL(",pvar_src,")"));
            // The lookup starts at the dialog's main page. When no control has that id, the main
            // page itself becomes the target.
            tctrl= dialog.mainPage.findControl(ctrlid);
            if(tctrl==null)
                newpage= dialog.mainPage;
            else
            {
                // A found control that is not a form section, or a section number out of range,
                // cancels the move.
                if(tctrl.type!=15)
                    return;
                FormSection section=(FormSection)tctrl;
                sectnum= CUtil.StringToInt(
                        CUtil.extractBetween("SEC_IND(",pvar,")"))-1;
                if(sectnum<0||sectnum>=section.sectionCount)
                    return;
                newpage=section.sections[sectnum].page;
            }
            if(newpage==null)
                return;
            // Move the control (and its label) from current page into the 'newpage'
            ControlPage oldpag=nwctrl.page;
            // Moving onto the page the control is already on does nothing.
            if(oldpag==newpage)
                return;
            BaseControl lctrl;
            lctrl=nwctrl.linkedLabel;
            // Each control is removed from the old page's lists and layout, then linkedLabel,
            // saved above, is moved the same way.
            oldpag.removeControl(nwctrl);
            oldpag.layout.removeView(nwctrl.getView());
            if(lctrl!=null)
            {
                oldpag.removeControl(lctrl);
                oldpag.layout.removeView(lctrl.getView());
            }
            nwctrl.page=newpage;
            // The label is added before the control, so it precedes the control in the new page's
            // layout and control list.
            if(lctrl!=null)
            {
                newpage.layout.addView(lctrl.getView());
                newpage.addControl(lctrl);
            }
            newpage.layout.addView(nwctrl.getView());
            newpage.addControl(nwctrl);

            return;
        }// if set section attr.
        if(attrid== 58)
        {
            nwctrl.setBorderColor( CUtil.StringToInt(pvar));
            if(nwctrl.linkedLabel!=null&&
                    nwctrl.borderStyle==  BaseControl.BorderStyle.CUSTOM)
                nwctrl.linkedLabel.setBorderColor( CUtil.StringToInt(pvar));
            return;
        }
        if (attrid== 60)
        {
            BaseControl tctrl;
            int ctrlid, sectnum;
            ControlPage newpage;

            // Code 60 works like code 57 but targets a tab page. It reads "TAB_IND(...)" from
            // pvar, 1-based, and requires the found control to be a tab set.
            ctrlid= CUtil.StringToInt(CUtil.extractBetween(
                    "CTRL(",pvar_src,")"));
            tctrl= dialog.mainPage.findControl(ctrlid);
            if(tctrl==null)
                newpage= dialog.mainPage;
            else
            {
                if(tctrl.type!=16)
                    return;
                TabSetControl tabset=(TabSetControl)tctrl;
                sectnum= CUtil.StringToInt(
                        CUtil.extractBetween("TAB_IND(",pvar,")"))-1;
                if(sectnum<0||sectnum>=tabset.tabCount)
                    return;
                newpage=tabset.tabs[sectnum].page;
            }
            if(newpage==null)
                return;
            // Move the control (and its label) from current page into the 'newpage'
            ControlPage oldpag=nwctrl.page;
            // The move steps below are the same as for code 57: old page lists and layout first,
            // then the label ahead of the control on the new page.
            if(oldpag==newpage)
                return;
            BaseControl lctrl;
            lctrl=nwctrl.linkedLabel;
            oldpag.removeControl(nwctrl);
            oldpag.layout.removeView(nwctrl.getView());
            if(lctrl!=null)
            {
                oldpag.removeControl(lctrl);
                oldpag.layout.removeView(lctrl.getView());
            }
            nwctrl.page=newpage;
            if(lctrl!=null)
            {
                newpage.layout.addView(lctrl.getView());
                newpage.addControl(lctrl);
            }
            newpage.layout.addView(nwctrl.getView());
            newpage.addControl(nwctrl);

            return;
        }
        if (attrid== 61)
        {
            // Code 61 sets the image index of image fields only.
            if(nwctrl.type== 17)
                ((ImageField)nwctrl).setImageIndex
                        ( CUtil.StringToInt(pvar));
        }
    } // applyAttribute()
    void setControlText(int ctrlid, String ntext)
    {
        BaseControl nwctrl;

        // Looks the id up across nested pages; an unknown id does nothing.
        nwctrl=findControl(ctrlid);
        if(nwctrl!=null)
            nwctrl.setText(ntext);
    } // setControlText
    // Clear the values of the controls of this page and of its sub-pages, sections and tabs
    void clearValues()
    {
        int indx;

        // Clear local controls in this page
        for(indx= 0; indx<controlCount; indx++)
        {
            // Every control of this page and its linked label get the same clearValue call with
            // empty strings and zeros.
            controls[indx].clearValue(false, "","",0,0);

            if(controls[indx].linkedLabel!=null)
                controls[indx].linkedLabel.clearValue(false, "","",0,0);
        }// for indx, controls of this page
        // Clear all subpages of this page
        for(indx= 0; indx<subPageCount; indx++)
            subPages[indx].clearPages();
        // For the sections of this page, clear any form values set
        for(indx= 0; indx<aFormSectionCount; indx++)
        {
            for(int ind2= 0; ind2<aFormSections[indx].sectionCount; ind2++)
            {
                // Section pages and tab pages are cleared recursively, so each nested page also
                // does its own wait below before this page's wait starts.
                if(aFormSections[indx].sections[ind2].page!=null)
                    aFormSections[indx].sections[ind2].page.clearValues();

            }// for ind2, sections
        }// for indx, sectionalized pages
        for(indx= 0; indx<tabSetCount; indx++)
        {
            for(int ind2= 0; ind2<tabSets[indx].tabCount; ind2++)
            {
                if(tabSets[indx].tabs[ind2].page!=null)
                {
                    tabSets[indx].tabs[ind2].page.clearValues();
                }
            }// for ind, tab pages
        }// for indx, tabsets
        // Wait for all controls to stop updating their values
        for(indx= 0; indx<controlCount; indx++)
        {
            // Waits in 100 ms sleeps until each control of this page clears its updating flag,
            // blocking the calling thread; a control that never clears the flag keeps this loop
            // running.
            while(controls[indx].updating)
                CUtil.sleep(100);
        }// for indx(2)
    } // clearValues
} // ControlPage
