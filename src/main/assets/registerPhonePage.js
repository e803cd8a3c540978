// { "framework": "Vue" }
/**
 * 注册：验证手机号；手机号已在企业中时列出企业并可直接登录，否则（或选择注册新企业）填写企业名称和姓名。
 * 原生方法由 WeexRegisterPhoneModule、WeexSelectRegisterModule、WeexRegisterCompanyModule 提供。
 */
var phoneModule = weex.requireModule('WeexRegisterPhoneModule');
var selectModule = weex.requireModule('WeexSelectRegisterModule');
var companyModule = weex.requireModule('WeexRegisterCompanyModule');

var inputStyle = { height: '88px', fontSize: '30px', borderBottomWidth: '1px', borderBottomColor: '#dddddd' };
var buttonStyle = { marginTop: '40px', height: '88px', lineHeight: '88px', textAlign: 'center', fontSize: '32px', color: '#ffffff', backgroundColor: '#00A1E9', borderRadius: '8px' };
var linkStyle = { marginTop: '24px', fontSize: '26px', color: '#00A1E9' };

new Vue({
  el: '#root',
  data: {
    step: 'phone',
    phone: '',
    verifycode: '',
    seconds: 0,
    phoneNum: '',
    companies: [],
    tenantname: '',
    name: ''
  },
  methods: {
    getCode: function () {
      var self = this;
      if (self.seconds > 0 || self.phone.length !== 11) {
        return;
      }
      phoneModule.getVerifiCode({ phone: self.phone }, function (ret) {
        if (ret.retcode !== 0) {
          return;
        }
        if (ret.verifycode) {
          self.verifycode = ret.verifycode;
        }
        self.countDown(ret.enabletime);
      });
    },
    countDown: function (seconds) {
      var self = this;
      self.seconds = seconds;
      var timer = setInterval(function () {
        self.seconds--;
        if (self.seconds <= 0) {
          clearInterval(timer);
        }
      }, 1000);
    },
    noCode: function () {
      phoneModule.canNotGetVerifiAlert('', function () {});
    },
    verify: function () {
      var self = this;
      phoneModule.registerPhone({ phone: self.phone, verifycode: self.verifycode }, function (ret) {
        if (ret.retcode !== 0) {
          return;
        }
        if (ret.tenantlist && ret.tenantlist.length > 0) {
          self.showCompanies();
        } else {
          self.step = 'company';
        }
      });
    },
    showCompanies: function () {
      var self = this;
      selectModule.getPhoneNum(function (ret) {
        self.phoneNum = ret.phoneNum;
      });
      selectModule.getTenantList(function (ret) {
        self.companies = ret.hasCompanyList || [];
      });
      self.step = 'select';
    },
    login: function () {
      selectModule.rightLogin({}, function () {});
    },
    register: function () {
      companyModule.registerCompanyAndName({ tenantname: this.tenantname, name: this.name }, function () {});
    },
    back: function () {
      phoneModule.gobackToLoginCtrl({});
    }
  },
  render: function (h) {
    var self = this;
    var body;
    if (self.step === 'phone') {
      body = [
        h('input', { attrs: { type: 'tel', maxlength: 11, placeholder: '请输入手机号码', value: self.phone }, style: inputStyle, on: { input: function (e) { self.phone = e.value; } } }),
        h('div', { style: { flexDirection: 'row', alignItems: 'center' } }, [
          h('input', { attrs: { type: 'number', placeholder: '请输入验证码', value: self.verifycode }, style: { flex: 1, height: '88px', fontSize: '30px' }, on: { input: function (e) { self.verifycode = e.value; } } }),
          h('text', { style: { fontSize: '28px', color: self.seconds > 0 ? '#888888' : '#00A1E9' }, on: { click: self.getCode } }, self.seconds > 0 ? self.seconds + '秒后可获取' : '获取验证码')
        ]),
        h('text', { style: buttonStyle, on: { click: self.verify } }, '下一步'),
        h('text', { style: linkStyle, on: { click: self.noCode } }, '收不到验证码？')
      ];
    } else if (self.step === 'select') {
      body = [h('text', { style: { fontSize: '28px', color: '#252525' } }, '手机号' + self.phoneNum + '已加入以下企业：')]
        .concat(self.companies.map(function (company) {
          return h('text', { style: { marginTop: '16px', fontSize: '30px', color: '#252525' } }, company);
        }))
        .concat([
          h('text', { style: buttonStyle, on: { click: self.login } }, '直接登录'),
          h('text', { style: linkStyle, on: { click: function () { self.step = 'company'; } } }, '注册新企业')
        ]);
    } else {
      body = [
        h('input', { attrs: { placeholder: '请输入企业名称', value: self.tenantname }, style: inputStyle, on: { input: function (e) { self.tenantname = e.value; } } }),
        h('input', { attrs: { placeholder: '请输入您的姓名', value: self.name }, style: inputStyle, on: { input: function (e) { self.name = e.value; } } }),
        h('text', { style: buttonStyle, on: { click: self.register } }, '完成注册')
      ];
    }
    return h('div', { style: { flex: 1, backgroundColor: '#ffffff' } }, [
      h('div', { style: { flexDirection: 'row', height: '96px', alignItems: 'center', backgroundColor: '#00A1E9' } }, [
        h('text', { style: { width: '160px', color: '#ffffff', fontSize: '30px', paddingLeft: '24px' }, on: { click: self.back } }, '返回登录'),
        h('text', { style: { flex: 1, textAlign: 'center', color: '#ffffff', fontSize: '34px' } }, self.step === 'company' ? '注册企业' : '注册'),
        h('text', { style: { width: '160px' } }, '')
      ]),
      h('div', { style: { padding: '40px' } }, body)
    ]);
  }
});
