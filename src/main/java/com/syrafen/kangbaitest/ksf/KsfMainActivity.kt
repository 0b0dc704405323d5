/*
 * Runs the main test screen: it wires the widgets to KsfMainVM and mirrors the view model's
 * LiveData back into them. Input flows one way into the view model: the freeze type text, the
 * heartbeat and auto switches, and the start and save taps. Results come back through observers:
 * online state, button enabling, the captured picture, error toasts and the record count. The list
 * adapter reads vm.items directly, so item events only need to trigger a redraw.
 */
package com.syrafen.kangbaitest.ksf

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.syrafen.kangbaitest.R
import com.syrafen.kangbaitest.databinding.ActivityKsfMainBinding
import com.syrafen.kangbaitest.util.EventObserver
import com.syrafen.kangbaitest.util.getImgPath
import com.syrafen.kangbaitest.widget.SwitchButton

class KsfMainActivity : AppCompatActivity() {
    private val mBinding by lazy { ActivityKsfMainBinding.inflate(layoutInflater) }
    /**
     * viewModels keeps the same KsfMainVM across configuration changes, which is why initView
     * seeds the widgets from it.
     */
    private val vm: KsfMainVM by viewModels()

    var itemAdapter: ItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(mBinding.root)
        ViewCompat.setOnApplyWindowInsetsListener(mBinding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // initView runs before startObserve so the adapter exists by the time an item event
        // reaches its observer.
        initView()
        startObserve()
    }

    private fun startObserve() {
        vm.heartBeatLiveData.observe(this) { online ->
            mBinding.tvState.setText(if (online) R.string.online else R.string.offline)
            mBinding.tvState.setTextColor(getColor(if (online) R.color.online else R.color.offline))
        }
        vm.startEnableLiveData.observe(this) { mBinding.tvStart.isEnabled = it }
        // The value is an Int; only 1 enables saving, and any other value disables it.
        vm.resultEnableLiveData.observe(this) { mBinding.tvSave.isEnabled = it == 1 }
        // Event observers consume each picture or error once, so a recreated activity neither
        // reloads the picture nor repeats the toast.
        vm.imgDoneEventLd.observe(this, EventObserver {
            mBinding.ivImg.setImageBitmap(BitmapFactory.decodeFile(getImgPath(this, it)))
        })
        vm.errorEventLd.observe(this, EventObserver {
            Toast.makeText(this, it.message ?: "???", Toast.LENGTH_SHORT).show()
        })
        // The event carries the total count; vm.items already holds the latest records.
        vm.itemEventLd.observe(this, EventObserver {
            mBinding.tvCount.text = getString(R.string.total_count, it)
            // The whole list is redrawn, since the adapter holds the same vm.items list that was
            // just refilled.
            itemAdapter?.notifyDataSetChanged()
        })
    }

    private fun initView() {
        mBinding.rvItems.layoutManager = LinearLayoutManager(this)
        itemAdapter = ItemAdapter(vm.items, false)
        mBinding.rvItems.adapter = itemAdapter

        // The saved text is set before the watcher is added, so restoring it does not write back
        // to the view model.
        mBinding.etFreezeType.setText(vm.currentFreezeType)
        mBinding.etFreezeType.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                vm.currentFreezeType = s.toString()
            }
        })
        mBinding.sbHb.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                vm.hb(isChecked)
            }
        })
        // As with the text, the switch is seeded before its listener exists, so restoring it does
        // not reach vm.auto.
        mBinding.sbAuto.isChecked = vm.auto
        mBinding.sbAuto.setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton, isChecked: Boolean) {
                vm.auto = isChecked
            }
        })
        mBinding.tvStart.setOnClickListener { vm.test() }
        mBinding.tvSave.setOnClickListener { vm.afterCheck() }
        mBinding.tvAll.setOnClickListener {
            startActivity(Intent(this, FullItemActivity::class.java))
        }
    }
}
