/*
 * Shows the bracelet's temperature in a ring view, a chart and three value labels, fed from a
 * BraceletMainViewModel shared with the host activity. Unit changes relabel everything and redraw
 * from the current tempLast and tempNum values. tempLast updates the ring, tempNum replaces the
 * chart data and tempHistory appends single readings. The average, lowest and highest labels are
 * shared: chart callbacks fill them with statistics or a selected point, and the latest reading
 * fills them only while tempNum is empty.
 */
package com.solrerel.voice.module.bracelet.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.solrerel.voice.R
import com.solrerel.voice.databinding.FragmentTempBinding
import com.solrerel.voice.entity.TempModel
import com.solrerel.voice.module.bracelet.view.TempChartView
import com.solrerel.voice.module.bracelet.viewmodel.BraceletMainViewModel
import com.solrerel.voice.util.CommonUtils

class TempFragment : Fragment() {
    /**
     * Resolved on first use by casting the host, so the fragment must be attached to a
     * BraceletMainActivity or the cast throws.
     */
    private val activity: BraceletMainActivity by lazy {
        getActivity() as BraceletMainActivity
    }
    private val binding by lazy {
        FragmentTempBinding.inflate(layoutInflater)
    }
    private val viewModel: BraceletMainViewModel by lazy {
        ViewModelProvider(activity)[BraceletMainViewModel::class.java]
    }

    companion object {
        fun create(): TempFragment {
            return TempFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setChartListener()
        observeViewModel()
    }

    private fun observeViewModel() {
        with(viewModel) {
            // Observers use the view lifecycle owner, so they are removed when this view is
            // destroyed.
            braceletInfo.ldTempUnit.observe(viewLifecycleOwner, TempChangeObserver {
                // TempChangeObserver delivers Any?, so each observer casts back to the type its
                // LiveData carries before calling the matching update method.
                val tempUnit = it as Int?
                applyTempUnit(tempUnit)
            })

            tempLast.observe(viewLifecycleOwner, TempChangeObserver {
                val data = it as TempModel
                updateTempDisplay(data)
            })

            // tempNum replaces the chart's whole data set, while tempHistory below adds one
            // reading at a time.
            tempNum.observe(viewLifecycleOwner, TempChangeObserver {
                val data = it as List<TempModel>?
                updateChartList(data)
            })

            tempHistory.observe(viewLifecycleOwner, TempChangeObserver {
                val data = it as TempModel
                updateChartModel(data)
            })

            testStopped.observe(viewLifecycleOwner, TempChangeObserver {
                val data = it as Boolean?
                refreshChart(data)
            })
        }
    }

    /**
     * Ring and label texts are strings converted with the unit in force when they were set, so a
     * unit change relabels the unit texts and then rebuilds chart and ring from current values.
     */
    private fun applyTempUnit(tempUnit: Int?) {
        // Unit 0 is Celsius, anything else Fahrenheit
        if (tempUnit == 0) {
            binding.tempRingView.unit = getString(R.string.str_temp_unit)
            binding.text4.setText(R.string.str_temp_unit)
            binding.text5.setText(R.string.str_temp_unit)
            binding.text6.setText(R.string.str_temp_unit)
        } else {
            binding.tempRingView.unit = getString(R.string.str_temp_unit_f)
            binding.text4.setText(R.string.str_temp_unit_f)
            binding.text5.setText(R.string.str_temp_unit_f)
            binding.text6.setText(R.string.str_temp_unit_f)
        }
        // The chart gets the new unit first and then the current tempNum list again, which may be
        // null.
        binding.tempChart.setUnit(tempUnit!!)
        binding.tempChart.setData(viewModel.tempNum.value)
        viewModel.tempLast.value?.let { tempModel ->
            binding.tempRingView.value =
                CommonUtils.convertTemperature(tempUnit, tempModel.userTemp).toString()
            val tempList: List<TempModel>? = viewModel.tempNum.value
            // With tempNum null or empty, all three labels show the latest reading; otherwise they
            // keep the chart statistics written by onDataChanged.
            if (tempList?.isNotEmpty() != true) {
                binding.averageText.text =
                    CommonUtils.convertTemperature(tempUnit, tempModel.userTemp).toString()
                binding.lowestText.text =
                    CommonUtils.convertTemperature(tempUnit, tempModel.userTemp).toString()
                binding.highestText.text =
                    CommonUtils.convertTemperature(tempUnit, tempModel.userTemp).toString()
            }
        }
    }

    /**
     * The unit defaults to 0, the Celsius branch of applyTempUnit, while ldTempUnit has no value
     * yet.
     */
    private fun updateTempDisplay(bean: TempModel) {
        val tempUnit = viewModel.braceletInfo.ldTempUnit.value ?: 0
        // A userTemp of exactly 0 counts as no reading: the ring shows -- at zero progress and the
        // labels show dashes, even if tempNum has data.
        if (bean.userTemp == 0f) {
            binding.tempRingView.progress = 0
            binding.tempRingView.value = "--"
            binding.averageText.text = " - "
            binding.lowestText.text = " - "
            binding.highestText.text = " - "
        } else {
            // Progress takes userTemp truncated toward zero before any unit conversion, e.g. 36.8
            // gives 36, while the ring text is the converted value.
            binding.tempRingView.progress = bean.userTemp.toInt()
            binding.tempRingView.value =
                CommonUtils.convertTemperature(tempUnit, bean.userTemp).toString()
            if (viewModel.tempNum.value?.isNotEmpty() != true) {
                binding.averageText.text =
                    CommonUtils.convertTemperature(tempUnit, bean.userTemp).toString()
                binding.lowestText.text =
                    CommonUtils.convertTemperature(tempUnit, bean.userTemp).toString()
                binding.highestText.text =
                    CommonUtils.convertTemperature(tempUnit, bean.userTemp).toString()
            }
        }
    }

    private fun updateChartList(list: List<TempModel>?) {
        binding.tempChart.setData(list)
    }

    private fun updateChartModel(model: TempModel) {
        binding.tempChart.addTemp(model)
    }

    private fun refreshChart(testStopped: Boolean?) {
        binding.refresh.finishRefresh()
    }

    /**
     * Chart callbacks own the label area: onRangeChanged writes the start and end date texts, and
     * onDataChanged and onPointSelected switch between statistics mode and single-point mode.
     */
    private fun setChartListener() {
        binding.tempChart.setListener(object : TempChartView.TempChartListener {
            override fun onRangeChanged(startDate: String?, endDate: String?) {
                binding.startTimeText.text = startDate
                binding.endTimeText.text = endDate
            }

            override fun onDataChanged(tempList: ArrayList<TempModel>) {
                val tempUnit = viewModel.braceletInfo.ldTempUnit.value ?: 0

                binding.item2Group.visibility = View.VISIBLE
                binding.text4.visibility = View.VISIBLE

                binding.text1.setText(R.string.str_average)
                binding.text3.setText(R.string.str_highest)
                // Each data change restores statistics mode, but an empty list leaves the ring and
                // the three values as they were.
                if (tempList.isNotEmpty()) {
                    val tempModel = tempList.last()
                    binding.tempRingView.progress = tempModel.userTemp.toInt()
                    binding.tempRingView.value =
                        CommonUtils.convertTemperature(tempUnit, tempModel.userTemp).toString()

                    binding.averageText.text = binding.tempChart.average
                    binding.lowestText.text = binding.tempChart.lowest
                    binding.highestText.text = binding.tempChart.highest
                }
            }

            override fun onPointSelected(temp: TempModel?) {
                val tempUnit = viewModel.braceletInfo.ldTempUnit.value ?: 0

                // A null point means the selection was cleared, so statistics mode is restored
                // just as in onDataChanged.
                if (temp == null) {
                    binding.item2Group.visibility = View.VISIBLE
                    binding.text4.visibility = View.VISIBLE

                    binding.text1.setText(R.string.str_average)
                    binding.text3.setText(R.string.str_highest)

                    binding.averageText.text = binding.tempChart.average
                    binding.lowestText.text = binding.tempChart.lowest
                    binding.highestText.text = binding.tempChart.highest
                } else {
                    // Single-point mode hides item2Group but keeps its space, removes text4 from
                    // layout, and reuses the average and highest labels for time and temperature;
                    // lowestText is not written here.
                    binding.item2Group.visibility = View.INVISIBLE
                    binding.text4.visibility = View.GONE

                    binding.text1.setText(R.string.str_time)
                    binding.text3.setText(R.string.str_temp2)

                    binding.averageText.text = viewModel.formatTime(temp.tempDate)
                    binding.highestText.text =
                        CommonUtils.convertTemperature(tempUnit, temp.userTemp).toString()
                }
            }
        })

    }

}
