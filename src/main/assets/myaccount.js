// { "framework": "Vue" }
/**
 * 我的钱包：余额、交易类型筛选、账单列表（每页 20 条）、充值入口。
 * 原生方法由 AccountModule 提供；原生界面 onResume 时发 getbalance，筛选面板确定时发 filtratelist。
 */
var account = weex.requireModule('AccountModule');
var globalEvent = weex.requireModule('globalEvent');

var STATES = ['待支付', '已支付', '已关闭', '已扣费'];

new Vue({
  el: '#root',
  data: {
    balance: '',
    dealTypes: [],
    filtrates: '',
    bills: [],
    hasmore: false
  },
  created: function () {
    var self = this;
    globalEvent.addEventListener('getbalance', function () {
      self.refresh();
    });
    globalEvent.addEventListener('filtratelist', function (e) {
      // 选中的交易类型 id，JSON 数组文本，"[]" 表示不筛选
      self.filtrates = e.dealtypelist;
      self.loadBills(0);
    });
    account.getDealTypeList('', function (ret) {
      if (ret.retcode === 0) {
        self.dealTypes = JSON.parse(ret.list);
      }
    });
    self.refresh();
  },
  methods: {
    refresh: function () {
      var self = this;
      account.getBalance(function (ret) {
        if (ret.retcode === 0) {
          self.balance = ret.balance;
        }
      });
      self.loadBills(0);
    },
    loadBills: function (offset) {
      var self = this;
      account.getBillList({ offset: offset, filtrates: self.filtrates }, function (ret) {
        if (ret.retcode !== 0) {
          return;
        }
        var list = JSON.parse(ret.list);
        self.bills = offset === 0 ? list : self.bills.concat(list);
        self.hasmore = ret.hasmore;
      });
    },
    loadMore: function () {
      if (this.hasmore) {
        this.loadBills(this.bills.length);
      }
    },
    filtrate: function () {
      // 交易类型取到后才能打开筛选面板
      if (this.dealTypes.length > 0) {
        account.showFiltrateView();
      }
    },
    topUp: function () {
      account.gotoTopUp();
    },
    openBill: function (bill) {
      account.gotoBillItem({ orderid: bill.orderid });
    },
    back: function () {
      account.onBackPressed();
    }
  },
  render: function (h) {
    var self = this;
    var rows = self.bills.map(function (bill) {
      return h('cell', { key: bill.orderid }, [
        h('div', { style: { flexDirection: 'row', padding: '24px', backgroundColor: '#ffffff' }, on: { click: function () { self.openBill(bill); } } }, [
          h('image', { attrs: { src: bill.imgUrl }, style: { width: '72px', height: '72px' } }),
          h('div', { style: { flex: 1, marginLeft: '20px' } }, [
            h('text', { style: { fontSize: '30px', color: '#252525' } }, bill.title),
            h('text', { style: { fontSize: '24px', color: '#888888' } }, bill.friendlytime)
          ]),
          h('div', { style: { alignItems: 'flex-end' } }, [
            h('text', { style: { fontSize: '30px', color: '#252525' } }, bill.amountstr),
            h('text', { style: { fontSize: '24px', color: bill.state === 2 ? '#888888' : '#00A1E9' } }, STATES[bill.state] || '')
          ])
        ])
      ]);
    });
    if (self.hasmore) {
      rows.push(h('cell', { key: 'more' }, [
        h('text', { style: { padding: '24px', textAlign: 'center', color: '#888888' }, on: { click: self.loadMore } }, '加载更多')
      ]));
    }
    return h('div', { style: { flex: 1, backgroundColor: '#F2F2F2' } }, [
      h('div', { style: { flexDirection: 'row', height: '96px', alignItems: 'center', backgroundColor: '#00A1E9' } }, [
        h('text', { style: { width: '120px', color: '#ffffff', fontSize: '30px', paddingLeft: '24px' }, on: { click: self.back } }, '返回'),
        h('text', { style: { flex: 1, textAlign: 'center', color: '#ffffff', fontSize: '34px' } }, '我的钱包'),
        h('text', { style: { width: '120px', color: '#ffffff', fontSize: '30px' }, on: { click: self.filtrate } }, '筛选')
      ]),
      h('div', { style: { padding: '40px', alignItems: 'center', backgroundColor: '#00A1E9' } }, [
        h('text', { style: { color: '#ffffff', fontSize: '28px' } }, '账户余额'),
        h('text', { style: { color: '#ffffff', fontSize: '60px' } }, self.balance),
        h('text', { style: { marginTop: '24px', padding: '16px', color: '#00A1E9', backgroundColor: '#ffffff', borderRadius: '8px' }, on: { click: self.topUp } }, '充值')
      ]),
      h('list', { style: { flex: 1 }, on: { loadmore: self.loadMore } }, rows)
    ]);
  }
});
